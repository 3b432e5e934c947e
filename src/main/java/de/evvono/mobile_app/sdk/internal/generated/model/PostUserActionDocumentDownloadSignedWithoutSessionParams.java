/*
 * Request body for fetching signed documents without a session. Callers set a download token and
 * an answer through setters, and Gson writes them under downloadToken and answer. The class has no
 * getters, and equals, hashCode and toString use both fields.
 */
package de.evvono.mobile_app.sdk.internal.generated.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * PostUserActionDocumentDownloadSignedWithoutSessionParams
 */
public class PostUserActionDocumentDownloadSignedWithoutSessionParams {
  public static final String SERIALIZED_NAME_DOWNLOAD_TOKEN = "downloadToken";
  @SerializedName(SERIALIZED_NAME_DOWNLOAD_TOKEN)
  private String downloadToken;

  public static final String SERIALIZED_NAME_ANSWER = "answer";
  @SerializedName(SERIALIZED_NAME_ANSWER)
  private String answer;

  /**
   * Stores the token as given, null included; this class applies no format check.
   */
  public void setDownloadToken(String downloadToken) {
    this.downloadToken = downloadToken;
  }

  /**
   * Stores the answer string unchanged, and this class does not check what it contains.
   */
  public void setAnswer(String answer) {
    this.answer = answer;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    PostUserActionDocumentDownloadSignedWithoutSessionParams postUserActionDocumentDownloadSignedWithoutSessionParams = (PostUserActionDocumentDownloadSignedWithoutSessionParams) o;
    // Both strings must match exactly for two objects to be equal; two nulls in the same field
    // count as a match.
    return Objects.equals(this.downloadToken, postUserActionDocumentDownloadSignedWithoutSessionParams.downloadToken) &&
        Objects.equals(this.answer, postUserActionDocumentDownloadSignedWithoutSessionParams.answer);
  }

  @Override
  public int hashCode() {
    return Objects.hash(downloadToken, answer);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class PostUserActionDocumentDownloadSignedWithoutSessionParams {\n");
    sb.append("    downloadToken: ").append(toIndentedString(downloadToken)).append("\n");
    sb.append("    answer: ").append(toIndentedString(answer)).append("\n");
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
