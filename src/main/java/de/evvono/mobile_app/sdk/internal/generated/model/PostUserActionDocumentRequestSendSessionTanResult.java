/*
 * Response to a session TAN request, holding only the resulting UserActionStatus that Gson reads
 * from the key userActionStatus. A getter exposes it, and equals, hashCode and toString rest on
 * that one field.
 */
package de.evvono.mobile_app.sdk.internal.generated.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * PostUserActionDocumentRequestSendSessionTanResult
 */
public class PostUserActionDocumentRequestSendSessionTanResult {
  public static final String SERIALIZED_NAME_USER_ACTION_STATUS = "userActionStatus";
  @SerializedName(SERIALIZED_NAME_USER_ACTION_STATUS)
  private UserActionStatus userActionStatus;

  /**
   * The required flag is only annotation metadata: Gson leaves the field null if the key is
   * missing, so this getter can return null.
   */
  @ApiModelProperty(required = true, value = "")
  public UserActionStatus getUserActionStatus() {
    return userActionStatus;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    PostUserActionDocumentRequestSendSessionTanResult postUserActionDocumentRequestSendSessionTanResult = (PostUserActionDocumentRequestSendSessionTanResult) o;
    // Two results are equal exactly when their statuses are equal under UserActionStatus.equals,
    // or when both statuses are null.
    return Objects.equals(this.userActionStatus, postUserActionDocumentRequestSendSessionTanResult.userActionStatus);
  }

  @Override
  public int hashCode() {
    return Objects.hash(userActionStatus);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class PostUserActionDocumentRequestSendSessionTanResult {\n");
    sb.append("    userActionStatus: ").append(toIndentedString(userActionStatus)).append("\n");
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
