/*
 * Describes one legal term that the end-user may have to accept, mapped by Gson to JSON under the
 * keys in the SERIALIZED_NAME constants. It can carry a single link and a list of links side by
 * side. The list starts null and is created only when addLinksItem is first called on a null list.
 * Fields are filled through chaining methods that return this or through setters, and equals,
 * hashCode and toString cover all six fields.
 */
package de.evvono.mobile_app.sdk.internal.generated.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Property &quot;link&quot; is deprecated. Please use &quot;links&quot; instead.
 */
@ApiModel(description = "Property \"link\" is deprecated. Please use \"links\" instead ")
public class LegalTerm {
  public static final String SERIALIZED_NAME_TEXT_LOCALIZED = "textLocalized";
  @SerializedName(SERIALIZED_NAME_TEXT_LOCALIZED)
  private String textLocalized;

  public static final String SERIALIZED_NAME_LINK = "link";
  @SerializedName(SERIALIZED_NAME_LINK)
  private NamedLink link;

  public static final String SERIALIZED_NAME_LINKS = "links";
  @SerializedName(SERIALIZED_NAME_LINKS)
  private List<NamedLink> links = null;

  public static final String SERIALIZED_NAME_MANDATORY = "mandatory";
  /**
   * Boxed Boolean, so it reads as null when the key is absent even though the API marks it
   * required; unboxing that null throws NullPointerException.
   */
  @SerializedName(SERIALIZED_NAME_MANDATORY)
  private Boolean mandatory;

  public static final String SERIALIZED_NAME_IDENTIFIER = "identifier";
  @SerializedName(SERIALIZED_NAME_IDENTIFIER)
  private String identifier;

  public static final String SERIALIZED_NAME_SELECTED = "selected";
  @SerializedName(SERIALIZED_NAME_SELECTED)
  private Boolean selected;


  public LegalTerm textLocalized(String textLocalized) {
    
    this.textLocalized = textLocalized;
    return this;
  }

   /**
   * Localized legal term text. May contain simple text markup tags such as \&quot;strong\&quot;. 
   * @return textLocalized
  **/
  @ApiModelProperty(required = true, value = "Localized legal term text. May contain simple text markup tags such as \"strong\". ")
  public String getTextLocalized() {
    return textLocalized;
  }

  public void setTextLocalized(String textLocalized) {
    this.textLocalized = textLocalized;
  }


  public LegalTerm link(NamedLink link) {
    
    this.link = link;
    return this;
  }

   /**
   * Get link
   * @return link
  **/
  @ApiModelProperty(value = "")
  public NamedLink getLink() {
    return link;
  }

  public void setLink(NamedLink link) {
    this.link = link;
  }


  /**
   * Stores the caller's list itself with no copy, so later changes through either reference show
   * in both, and addLinksItem appends into that same list.
   */
  public LegalTerm links(List<NamedLink> links) {
    
    this.links = links;
    return this;
  }

  /**
   * Creates an ArrayList on the first call when links is null, then appends; e.g. two calls on a
   * fresh term give a list of size 2. If links was set to an unmodifiable list, add throws
   * UnsupportedOperationException.
   */
  public LegalTerm addLinksItem(NamedLink linksItem) {
    if (this.links == null) {
      this.links = new ArrayList<>();
    }
    this.links.add(linksItem);
    return this;
  }

   /**
   * Get links
   * @return links
  **/
  @ApiModelProperty(value = "")
  public List<NamedLink> getLinks() {
    // Returns the internal list, possibly null, not a copy, so edits through it change this term
    // and its hash.
    return links;
  }

  public void setLinks(List<NamedLink> links) {
    this.links = links;
  }


  public LegalTerm mandatory(Boolean mandatory) {
    
    this.mandatory = mandatory;
    return this;
  }

   /**
   * true means that it is mandatory for the end-user to accept this legal term to continue the process. 
   * @return mandatory
  **/
  @ApiModelProperty(required = true, value = "true means that it is mandatory for the end-user to accept this legal term to continue the process. ")
  public Boolean getMandatory() {
    return mandatory;
  }

  public void setMandatory(Boolean mandatory) {
    this.mandatory = mandatory;
  }


  public LegalTerm identifier(String identifier) {
    
    this.identifier = identifier;
    return this;
  }

   /**
   * Unique identifier of legal term. 
   * @return identifier
  **/
  @ApiModelProperty(required = true, value = "Unique identifier of legal term. ")
  public String getIdentifier() {
    return identifier;
  }

  public void setIdentifier(String identifier) {
    this.identifier = identifier;
  }


  public LegalTerm selected(Boolean selected) {
    
    this.selected = selected;
    return this;
  }

   /**
   * Whether this legal term was already confirmed or not. It is a triple-state boolean. If it is null or omitted it means that no decision was made. 
   * @return selected
  **/
  @ApiModelProperty(value = "Whether this legal term was already confirmed or not. It is a triple-state boolean. If it is null or omitted it means that no decision was made. ")
  public Boolean getSelected() {
    return selected;
  }

  public void setSelected(Boolean selected) {
    this.selected = selected;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    LegalTerm legalTerm = (LegalTerm) o;
    // A null links list and an empty one are not equal here, since Objects.equals compares null
    // with [] as false; a term that never had links differs from one whose list was emptied.
    return Objects.equals(this.textLocalized, legalTerm.textLocalized) &&
        Objects.equals(this.link, legalTerm.link) &&
        Objects.equals(this.links, legalTerm.links) &&
        Objects.equals(this.mandatory, legalTerm.mandatory) &&
        Objects.equals(this.identifier, legalTerm.identifier) &&
        Objects.equals(this.selected, legalTerm.selected);
  }

  @Override
  public int hashCode() {
    // Uses the same six fields as equals; list contents feed the hash, so adding to links after
    // the term is stored in a hash set changes its hash.
    return Objects.hash(textLocalized, link, links, mandatory, identifier, selected);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class LegalTerm {\n");
    
    sb.append("    textLocalized: ").append(toIndentedString(textLocalized)).append("\n");
    sb.append("    link: ").append(toIndentedString(link)).append("\n");
    sb.append("    links: ").append(toIndentedString(links)).append("\n");
    sb.append("    mandatory: ").append(toIndentedString(mandatory)).append("\n");
    sb.append("    identifier: ").append(toIndentedString(identifier)).append("\n");
    sb.append("    selected: ").append(toIndentedString(selected)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // Null prints as null; a nested link or list keeps four extra spaces after each newline so it
    // stays indented under its field.
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

}
