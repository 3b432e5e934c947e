/*
 * Request item pairing a legal term's identifier with whether the user selected it. Callers fill
 * it through two setters, and Gson writes the fields under identifier and selected. equals,
 * hashCode and toString cover both fields.
 */
package de.evvono.mobile_app.sdk.internal.generated.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * One confirmed or declined legal term.
 */
public class PostUserActionConfirmLegalTermsParams {
  public static final String SERIALIZED_NAME_IDENTIFIER = "identifier";
  @SerializedName(SERIALIZED_NAME_IDENTIFIER)
  private String identifier;

  /**
   * Boolean rather than boolean, so an unset choice stays null instead of reading as false.
   */
  public static final String SERIALIZED_NAME_SELECTED = "selected";
  @SerializedName(SERIALIZED_NAME_SELECTED)
  private Boolean selected;

  /**
   * Both setters store the argument as given, null included, with no check on the identifier's
   * content.
   */
  public void setIdentifier(String identifier) {
    this.identifier = identifier;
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
    PostUserActionConfirmLegalTermsParams postUserActionConfirmLegalTermsParams = (PostUserActionConfirmLegalTermsParams) o;
    // The identifier must match exactly, case included; two items with equal identifier and
    // selected values compare equal.
    return Objects.equals(this.identifier, postUserActionConfirmLegalTermsParams.identifier) &&
        Objects.equals(this.selected, postUserActionConfirmLegalTermsParams.selected);
  }

  @Override
  public int hashCode() {
    return Objects.hash(identifier, selected);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class PostUserActionConfirmLegalTermsParams {\n");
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
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
}
