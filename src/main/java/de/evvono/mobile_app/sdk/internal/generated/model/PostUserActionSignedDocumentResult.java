/*
 * Response body that Gson fills with a userActionStatus and a list of PdfDocument entries, read
 * back through two getters. The list starts empty, so when the instance comes from the default
 * constructor and the JSON omits the documents key, callers get an empty list rather than null.
 * equals and hashCode compare the list element by element through List.equals.
 */
package de.evvono.mobile_app.sdk.internal.generated.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * PostUserActionSignedDocumentResult
 */
public class PostUserActionSignedDocumentResult {
  public static final String SERIALIZED_NAME_USER_ACTION_STATUS = "userActionStatus";
  @SerializedName(SERIALIZED_NAME_USER_ACTION_STATUS)
  private UserActionStatus userActionStatus;

  public static final String SERIALIZED_NAME_DOCUMENTS = "documents";
  @SerializedName(SERIALIZED_NAME_DOCUMENTS)
  private List<PdfDocument> documents = new ArrayList<>();

  @ApiModelProperty(required = true, value = "")
  public UserActionStatus getUserActionStatus() {
    return userActionStatus;
  }

  @ApiModelProperty(required = true, value = "")
  public List<PdfDocument> getDocuments() {
    // Returns the held list itself, so changes a caller makes to it show up in this object's
    // equals, hashCode and toString.
    return documents;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    PostUserActionSignedDocumentResult postUserActionSignedDocumentResult = (PostUserActionSignedDocumentResult) o;
    return Objects.equals(this.userActionStatus, postUserActionSignedDocumentResult.userActionStatus) &&
        Objects.equals(this.documents, postUserActionSignedDocumentResult.documents);
  }

  @Override
  public int hashCode() {
    return Objects.hash(userActionStatus, documents);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class PostUserActionSignedDocumentResult {\n");
    sb.append("    userActionStatus: ").append(toIndentedString(userActionStatus)).append("\n");
    // The list prints through its own toString; line breaks coming from the documents' strings are
    // indented by four spaces.
    sb.append("    documents: ").append(toIndentedString(documents)).append("\n");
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
