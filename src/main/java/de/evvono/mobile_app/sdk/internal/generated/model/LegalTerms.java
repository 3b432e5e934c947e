/*
 * Groups two lists of LegalTerm, standard and custom notices, for Gson to map to and from JSON.
 * Each list starts null and is created lazily by its add method, while the chaining list methods
 * and setters store the given list as is. equals, hashCode and toString use both lists.
 */
package de.evvono.mobile_app.sdk.internal.generated.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class LegalTerms {
  public static final String SERIALIZED_NAME_STANDARD_NOTICES = "standardNotices";
  @SerializedName(SERIALIZED_NAME_STANDARD_NOTICES)
  private List<LegalTerm> standardNotices = null;

  public static final String SERIALIZED_NAME_CUSTOM_NOTICES = "customNotices";
  @SerializedName(SERIALIZED_NAME_CUSTOM_NOTICES)
  private List<LegalTerm> customNotices = null;


  public LegalTerms standardNotices(List<LegalTerm> standardNotices) {
    
    this.standardNotices = standardNotices;
    return this;
  }

  /**
   * Creates an ArrayList when the list is null, then appends. A list set from outside is appended
   * to directly, so an unmodifiable one makes add throw UnsupportedOperationException.
   */
  public LegalTerms addStandardNoticesItem(LegalTerm standardNoticesItem) {
    if (this.standardNotices == null) {
      this.standardNotices = new ArrayList<>();
    }
    this.standardNotices.add(standardNoticesItem);
    return this;
  }

   /**
   * Possible empty list of legal terms, which can or must be accepted by the end-user.
   * @return standardNotices
  **/
  @ApiModelProperty(value = "Possible empty list of legal terms, which can or must be accepted by the end-user.")
  public List<LegalTerm> getStandardNotices() {
    return standardNotices;
  }

  public void setStandardNotices(List<LegalTerm> standardNotices) {
    this.standardNotices = standardNotices;
  }


  public LegalTerms customNotices(List<LegalTerm> customNotices) {
    
    this.customNotices = customNotices;
    return this;
  }

  /**
   * Same lazy creation as addStandardNoticesItem but for customNotices; the two lists share
   * storage only if the same list object is passed to both.
   */
  public LegalTerms addCustomNoticesItem(LegalTerm customNoticesItem) {
    if (this.customNotices == null) {
      this.customNotices = new ArrayList<>();
    }
    this.customNotices.add(customNoticesItem);
    return this;
  }

   /**
   * Possible empty list of legal terms, which can or must be accepted by the end-user.
   * @return customNotices
  **/
  @ApiModelProperty(value = "Possible empty list of legal terms, which can or must be accepted by the end-user.")
  public List<LegalTerm> getCustomNotices() {
    return customNotices;
  }

  public void setCustomNotices(List<LegalTerm> customNotices) {
    this.customNotices = customNotices;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    LegalTerms legalTerms = (LegalTerms) o;
    return Objects.equals(this.standardNotices, legalTerms.standardNotices) &&
        Objects.equals(this.customNotices, legalTerms.customNotices);
  }

  @Override
  public int hashCode() {
    return Objects.hash(standardNotices, customNotices);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class LegalTerms {\n");
    
    sb.append("    standardNotices: ").append(toIndentedString(standardNotices)).append("\n");
    sb.append("    customNotices: ").append(toIndentedString(customNotices)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // Null prints as null; each nested LegalTerm's lines get four more spaces so the list stays
    // indented under its field name.
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

}
