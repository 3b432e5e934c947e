/*
 * Response body whose only content, qesSessionToken, Gson writes straight into the private field.
 * There is no setter, so callers can only read it. equals, hashCode and toString all follow that
 * one token.
 */
package de.evvono.mobile_app.sdk.internal.generated.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * PostUserActionVerifyTanECheckResult
 */
public class PostUserActionVerifyTanECheckResult {
  public static final String SERIALIZED_NAME_QES_SESSION_TOKEN = "qesSessionToken";
  @SerializedName(SERIALIZED_NAME_QES_SESSION_TOKEN)
  private String qesSessionToken;

  /**
   * Session token for the following requests.
   */
  @ApiModelProperty(value = "Session token for the following requests.")
  public String getQesSessionToken() {
    return qesSessionToken;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    PostUserActionVerifyTanECheckResult postUserActionVerifyTanECheckResult = (PostUserActionVerifyTanECheckResult) o;
    // Two results are equal when both tokens are null or both hold the same string.
    return Objects.equals(this.qesSessionToken, postUserActionVerifyTanECheckResult.qesSessionToken);
  }

  @Override
  public int hashCode() {
    // A missing token hashes to 31 and any other to 31 plus the string's hash, matching equals.
    return Objects.hash(qesSessionToken);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class PostUserActionVerifyTanECheckResult {\n");
    // A null token prints as the word null rather than failing.
    sb.append("    qesSessionToken: ").append(toIndentedString(qesSessionToken)).append("\n");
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
