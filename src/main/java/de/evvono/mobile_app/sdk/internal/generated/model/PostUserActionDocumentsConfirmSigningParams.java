/*
 * Request body with a tan and a securityCode, set through two plain setters before Gson writes it
 * as JSON under the keys held in the SERIALIZED_NAME constants. Neither setter checks its input,
 * so either field may be left null. equals, hashCode and toString treat both fields together.
 */
package de.evvono.mobile_app.sdk.internal.generated.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * PostUserActionDocumentsConfirmSigningParams
 */
public class PostUserActionDocumentsConfirmSigningParams {
  public static final String SERIALIZED_NAME_TAN = "tan";
  @SerializedName(SERIALIZED_NAME_TAN)
  private String tan;

  public static final String SERIALIZED_NAME_SECURITY_CODE = "securityCode";
  @SerializedName(SERIALIZED_NAME_SECURITY_CODE)
  private String securityCode;

  public void setTan(String tan) {
    this.tan = tan;
  }

  public void setSecurityCode(String securityCode) {
    this.securityCode = securityCode;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    PostUserActionDocumentsConfirmSigningParams postUserActionDocumentsConfirmSigningParams = (PostUserActionDocumentsConfirmSigningParams) o;
    // Equal only when tan and securityCode both match, so the same tan with a different code
    // counts as a different body.
    return Objects.equals(this.tan, postUserActionDocumentsConfirmSigningParams.tan) &&
        Objects.equals(this.securityCode, postUserActionDocumentsConfirmSigningParams.securityCode);
  }

  @Override
  public int hashCode() {
    return Objects.hash(tan, securityCode);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class PostUserActionDocumentsConfirmSigningParams {\n");
    // Both values are printed verbatim, with a null field shown as the word null.
    sb.append("    tan: ").append(toIndentedString(tan)).append("\n");
    sb.append("    securityCode: ").append(toIndentedString(securityCode)).append("\n");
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
