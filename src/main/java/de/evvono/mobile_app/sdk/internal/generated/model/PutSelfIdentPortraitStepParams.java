/*
 * Request body for a portrait step holding only a list of SelfIdentImage entries, set through the
 * chaining images method and written by Gson under the key images. The list starts empty, and
 * equals, hashCode and toString all rest on it.
 */
package de.evvono.mobile_app.sdk.internal.generated.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * PutSelfIdentPortraitStepParams
 */
public class PutSelfIdentPortraitStepParams {
  public static final String SERIALIZED_NAME_IMAGES = "images";
  @SerializedName(SERIALIZED_NAME_IMAGES)
  private List<SelfIdentImage> images = new ArrayList<>();

  /**
   * Keeps the given list itself rather than a copy; passing null replaces the empty default.
   */
  public PutSelfIdentPortraitStepParams images(List<SelfIdentImage> images) {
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
    PutSelfIdentPortraitStepParams putSelfIdentPortraitStepParams = (PutSelfIdentPortraitStepParams) o;
    return Objects.equals(this.images, putSelfIdentPortraitStepParams.images);
  }

  @Override
  public int hashCode() {
    // With the default empty list the hash is 31*1 + 1 = 32, since an empty list hashes to 1.
    return Objects.hash(images);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class PutSelfIdentPortraitStepParams {\n");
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
