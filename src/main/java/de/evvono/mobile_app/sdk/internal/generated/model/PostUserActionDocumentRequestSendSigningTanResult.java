/*
 * Response to a signing TAN request. Gson reads a UserActionStatus and an optional security code
 * string from the keys userActionStatus and securityCode, and getters return both unchanged.
 * equals, hashCode and toString cover both fields.
 */
package de.evvono.mobile_app.sdk.internal.generated.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * PostUserActionDocumentRequestSendSigningTanResult
 */
public class PostUserActionDocumentRequestSendSigningTanResult {
  public static final String SERIALIZED_NAME_USER_ACTION_STATUS = "userActionStatus";
  @SerializedName(SERIALIZED_NAME_USER_ACTION_STATUS)
  private UserActionStatus userActionStatus;

  public static final String SERIALIZED_NAME_SECURITY_CODE = "securityCode";
  @SerializedName(SERIALIZED_NAME_SECURITY_CODE)
  private String securityCode;

  /**
   * The required flag is annotation metadata only: a body without userActionStatus leaves the
   * field null, and this getter returns null.
   */
  @ApiModelProperty(required = true, value = "")
  public UserActionStatus getUserActionStatus() {
    return userActionStatus;
  }

  /**
   * Code shown to the end user, matching the one in the signing TAN message.
   */
  @ApiModelProperty(value = "Code shown to the end user, matching the one in the signing TAN message.")
  public String getSecurityCode() {
    // Returned as received, and null when the key is absent, so a caller that shows the code must
    // handle that case.
    return securityCode;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    PostUserActionDocumentRequestSendSigningTanResult postUserActionDocumentRequestSendSigningTanResult = (PostUserActionDocumentRequestSendSigningTanResult) o;
    // Both the status and the code must match; a result whose code is null differs from one whose
    // code is an empty string.
    return Objects.equals(this.userActionStatus, postUserActionDocumentRequestSendSigningTanResult.userActionStatus) &&
        Objects.equals(this.securityCode, postUserActionDocumentRequestSendSigningTanResult.securityCode);
  }

  @Override
  public int hashCode() {
    return Objects.hash(userActionStatus, securityCode);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class PostUserActionDocumentRequestSendSigningTanResult {\n");
    sb.append("    userActionStatus: ").append(toIndentedString(userActionStatus)).append("\n");
    // The security code is printed as plain text on its own line.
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
