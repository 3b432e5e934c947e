/*
 * Holds one link as url, placeholder and label strings for Gson to map to and from JSON. Values
 * are set through chaining methods returning this or through setters, and no field is checked, so
 * any of them may be null. equals, hashCode and toString all use the three fields.
 */
package de.evvono.mobile_app.sdk.internal.generated.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * Pair of a url and its label.
 */
@ApiModel(description = "Pair of a url and its label.")
public class NamedLink {
  public static final String SERIALIZED_NAME_URL = "url";
  @SerializedName(SERIALIZED_NAME_URL)
  private String url;

  public static final String SERIALIZED_NAME_PLACEHOLDER = "placeholder";
  @SerializedName(SERIALIZED_NAME_PLACEHOLDER)
  private String placeholder;

  public static final String SERIALIZED_NAME_LABEL = "label";
  @SerializedName(SERIALIZED_NAME_LABEL)
  private String label;


  /**
   * Stores the URL text unchanged; nothing here parses or validates it.
   */
  public NamedLink url(String url) {
    
    this.url = url;
    return this;
  }

   /**
   * URL of link.
   * @return url
  **/
  @ApiModelProperty(required = true, value = "URL of link.")
  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }


  /**
   * This class only stores the placeholder; no search or replacement happens here.
   */
  public NamedLink placeholder(String placeholder) {
    
    this.placeholder = placeholder;
    return this;
  }

   /**
   * Search and replace this placeholder in localizedText with the link. If null, render the link separately.
   * @return placeholder
  **/
  @ApiModelProperty(value = "Search and replace this placeholder in localizedText with the link. If null, render the link separately.")
  public String getPlaceholder() {
    return placeholder;
  }

  public void setPlaceholder(String placeholder) {
    this.placeholder = placeholder;
  }


  public NamedLink label(String label) {
    
    this.label = label;
    return this;
  }

   /**
   * Label of link.
   * @return label
  **/
  @ApiModelProperty(value = "Label of link.")
  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    NamedLink namedLink = (NamedLink) o;
    // Equal only when the class, url, placeholder and label all match, with two nulls counting as
    // equal; a link with a null label differs from one with an empty label.
    return Objects.equals(this.url, namedLink.url) &&
        Objects.equals(this.placeholder, namedLink.placeholder) &&
        Objects.equals(this.label, namedLink.label);
  }

  @Override
  public int hashCode() {
    return Objects.hash(url, placeholder, label);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class NamedLink {\n");
    
    sb.append("    url: ").append(toIndentedString(url)).append("\n");
    sb.append("    placeholder: ").append(toIndentedString(placeholder)).append("\n");
    sb.append("    label: ").append(toIndentedString(label)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // Null prints as null; any newline inside a field value is followed by four spaces in the
    // output.
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

}
