/*
 * Request body for a pass step, built through four chaining methods that hold the user, the ID
 * document, its validity and a list of SelfIdentImage entries before Gson writes them as JSON. The
 * images list starts empty, so a body built without calling images still sends an empty list.
 * equals, hashCode and toString all cover the four fields in the same order.
 */
package de.evvono.mobile_app.sdk.internal.generated.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * PutSelfIdentPassStepParams
 */
public class PutSelfIdentPassStepParams {
  public static final String SERIALIZED_NAME_USER = "user";
  @SerializedName(SERIALIZED_NAME_USER)
  private SelfIdentUser user;

  public static final String SERIALIZED_NAME_ID_DOCUMENT = "idDocument";
  @SerializedName(SERIALIZED_NAME_ID_DOCUMENT)
  private IdDocument idDocument;

  public static final String SERIALIZED_NAME_ID_DOCUMENT_VALIDITY = "idDocumentValidity";
  @SerializedName(SERIALIZED_NAME_ID_DOCUMENT_VALIDITY)
  private IdDocumentValidity idDocumentValidity;

  public static final String SERIALIZED_NAME_IMAGES = "images";
  /**
   * Starts as an empty ArrayList, which the images method replaces wholesale rather than adding
   * to.
   */
  @SerializedName(SERIALIZED_NAME_IMAGES)
  private List<SelfIdentImage> images = new ArrayList<>();

  public PutSelfIdentPassStepParams user(SelfIdentUser user) {
    this.user = user;
    return this;
  }

  public PutSelfIdentPassStepParams idDocument(IdDocument idDocument) {
    this.idDocument = idDocument;
    return this;
  }

  public PutSelfIdentPassStepParams idDocumentValidity(IdDocumentValidity idDocumentValidity) {
    this.idDocumentValidity = idDocumentValidity;
    return this;
  }

  /**
   * Stores the caller's list itself, not a copy, so later changes to that list change this body;
   * passing null replaces the empty default with null.
   */
  public PutSelfIdentPassStepParams images(List<SelfIdentImage> images) {
    this.images = images;
    return this;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    PutSelfIdentPassStepParams putSelfIdentPassStepParams = (PutSelfIdentPassStepParams) o;
    // All four fields must match; the image lists compare element by element through List.equals,
    // so their order matters.
    return Objects.equals(this.user, putSelfIdentPassStepParams.user) &&
        Objects.equals(this.idDocument, putSelfIdentPassStepParams.idDocument) &&
        Objects.equals(this.idDocumentValidity, putSelfIdentPassStepParams.idDocumentValidity) &&
        Objects.equals(this.images, putSelfIdentPassStepParams.images);
  }

  @Override
  public int hashCode() {
    // Field order fixes the value: with all four fields null the hash is 31 to the fourth power,
    // 923521.
    return Objects.hash(user, idDocument, idDocumentValidity, images);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class PutSelfIdentPassStepParams {\n");
    sb.append("    user: ").append(toIndentedString(user)).append("\n");
    sb.append("    idDocument: ").append(toIndentedString(idDocument)).append("\n");
    sb.append("    idDocumentValidity: ").append(toIndentedString(idDocumentValidity)).append("\n");
    sb.append("    images: ").append(toIndentedString(images)).append("\n");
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
