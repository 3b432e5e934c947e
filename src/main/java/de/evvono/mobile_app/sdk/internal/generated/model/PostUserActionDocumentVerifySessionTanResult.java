/*
 * Response body that Gson fills from JSON holding a qesSessionToken and a contractDownloadToken.
 * There are no setters, so values arrive only through deserialization, where Gson writes the
 * private fields directly. Callers read them through the two getters, and equals, hashCode and
 * toString all cover both fields in the same order.
 */
package de.evvono.mobile_app.sdk.internal.generated.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * PostUserActionDocumentVerifySessionTanResult
 */
public class PostUserActionDocumentVerifySessionTanResult {
  public static final String SERIALIZED_NAME_QES_SESSION_TOKEN = "qesSessionToken";
  /**
   * The constant keeps the JSON key next to the annotation, so renaming the Java field does not
   * change the wire name.
   */
  @SerializedName(SERIALIZED_NAME_QES_SESSION_TOKEN)
  private String qesSessionToken;

  public static final String SERIALIZED_NAME_CONTRACT_DOWNLOAD_TOKEN = "contractDownloadToken";
  @SerializedName(SERIALIZED_NAME_CONTRACT_DOWNLOAD_TOKEN)
  private String contractDownloadToken;

  /**
   * Session token for the following requests.
   */
  @ApiModelProperty(value = "Session token for the following requests.")
  public String getQesSessionToken() {
    return qesSessionToken;
  }

  /**
   * Token for downloading the signed documents without session.
   */
  @ApiModelProperty(value = "Token for downloading the signed documents without session.")
  public String getContractDownloadToken() {
    return contractDownloadToken;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    PostUserActionDocumentVerifySessionTanResult postUserActionDocumentVerifySessionTanResult = (PostUserActionDocumentVerifySessionTanResult) o;
    // Both tokens must match, with null equal only to null; the getClass check keeps a subclass
    // instance from ever comparing equal.
    return Objects.equals(this.qesSessionToken, postUserActionDocumentVerifySessionTanResult.qesSessionToken) &&
        Objects.equals(this.contractDownloadToken, postUserActionDocumentVerifySessionTanResult.contractDownloadToken);
  }

  @Override
  public int hashCode() {
    // Field order matters for the value: with both tokens null the result is 31*(31*1+0)+0 = 961.
    return Objects.hash(qesSessionToken, contractDownloadToken);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class PostUserActionDocumentVerifySessionTanResult {\n");
    sb.append("    qesSessionToken: ").append(toIndentedString(qesSessionToken)).append("\n");
    sb.append("    contractDownloadToken: ").append(toIndentedString(contractDownloadToken)).append("\n");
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
