/*
 * One image in a self identification request: an ImageTypeEnum kind, a mimeType string and the
 * image bytes as a base64 string, set through three plain setters. The nested enum carries its own
 * Gson adapter, so the kind travels as its string value, and reading an unknown value fails
 * through fromValue. equals, hashCode and toString compare and print all three fields, including
 * the full base64 content.
 */
package de.evvono.mobile_app.sdk.internal.generated.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Objects;

/**
 * SelfIdentImage
 */
public class SelfIdentImage {
  /**
   * Kind of image. Each constant is named like its JSON value.
   */
  @JsonAdapter(ImageTypeEnum.Adapter.class)
  public enum ImageTypeEnum {
    PASS_FRONT("PASS_FRONT"),
    PASS_BACK("PASS_BACK"),
    PASS_PORTRAIT("PASS_PORTRAIT"),
    PORTRAIT("PORTRAIT"),
    LIVENESS("LIVENESS"),
    LIVENESS_ANGLE("LIVENESS_ANGLE");

    private String value;

    ImageTypeEnum(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }

    /**
     * Matches the exact, case-sensitive JSON value. An unknown value or null throws
     * IllegalArgumentException, so the whole parse fails.
     */
    public static ImageTypeEnum fromValue(String value) {
      for (ImageTypeEnum b : ImageTypeEnum.values()) {
        if (b.value.equals(value)) {
          return b;
        }
      }
      throw new IllegalArgumentException("Unexpected value '" + value + "'");
    }

    /**
     * Bound through the JsonAdapter annotation on the enum, so Gson uses it wherever an
     * ImageTypeEnum appears instead of its default enum handling.
     */
    public static class Adapter extends TypeAdapter<ImageTypeEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final ImageTypeEnum enumeration) throws IOException {
        // Writes the constant's value as a JSON string, for example PASS_FRONT as "PASS_FRONT".
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public ImageTypeEnum read(final JsonReader jsonReader) throws IOException {
        // nextString reads a JSON string, or a number as text, and fromValue maps it; a JSON null
        // makes nextString throw before fromValue runs.
        return ImageTypeEnum.fromValue(jsonReader.nextString());
      }
    }
  }

  public static final String SERIALIZED_NAME_IMAGE_TYPE = "imageType";
  @SerializedName(SERIALIZED_NAME_IMAGE_TYPE)
  private ImageTypeEnum imageType;

  public static final String SERIALIZED_NAME_MIME_TYPE = "mimeType";
  @SerializedName(SERIALIZED_NAME_MIME_TYPE)
  private String mimeType;

  public static final String SERIALIZED_NAME_CONTENT_AS_BASE64 = "contentAsBase64";
  @SerializedName(SERIALIZED_NAME_CONTENT_AS_BASE64)
  private String contentAsBase64;

  public void setImageType(ImageTypeEnum imageType) {
    this.imageType = imageType;
  }

  public void setMimeType(String mimeType) {
    this.mimeType = mimeType;
  }

  public void setContentAsBase64(String contentAsBase64) {
    this.contentAsBase64 = contentAsBase64;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    SelfIdentImage selfIdentImage = (SelfIdentImage) o;
    // Equality needs the kind, mime type and full base64 text to match, so comparing large images
    // walks the whole string.
    return Objects.equals(this.imageType, selfIdentImage.imageType) &&
        Objects.equals(this.mimeType, selfIdentImage.mimeType) &&
        Objects.equals(this.contentAsBase64, selfIdentImage.contentAsBase64);
  }

  @Override
  public int hashCode() {
    // Hashes all three fields; String caches its hash, so hashing the same content again is cheap
    // after the first call.
    return Objects.hash(imageType, mimeType, contentAsBase64);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class SelfIdentImage {\n");
    sb.append("    imageType: ").append(toIndentedString(imageType)).append("\n");
    sb.append("    mimeType: ").append(toIndentedString(mimeType)).append("\n");
    // The whole base64 content goes into the output, so the printed text grows with the image
    // size.
    sb.append("    contentAsBase64: ").append(toIndentedString(contentAsBase64)).append("\n");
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
