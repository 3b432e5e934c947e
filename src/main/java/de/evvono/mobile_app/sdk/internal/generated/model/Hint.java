/*
 * Gson model for a title and message pair. Both fields are optional and read-only. Equality, hash
 * and text form use both of them.
 */
package de.evvono.mobile_app.sdk.internal.generated.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * Localized text for a dialog shown to the end user.
 */
public class Hint {
  public static final String SERIALIZED_NAME_LOCALIZED_TITLE = "localizedTitle";
  /**
   * Null when the JSON lacks "localizedTitle", so callers must check it before display.
   */
  @SerializedName(SERIALIZED_NAME_LOCALIZED_TITLE)
  private String localizedTitle;

  public static final String SERIALIZED_NAME_LOCALIZED_MESSAGE = "localizedMessage";
  @SerializedName(SERIALIZED_NAME_LOCALIZED_MESSAGE)
  private String localizedMessage;

  /**
   * Neither getter is marked required, so null is a normal value for both.
   */
  @ApiModelProperty(value = "")
  public String getLocalizedTitle() {
    return localizedTitle;
  }

  @ApiModelProperty(value = "")
  public String getLocalizedMessage() {
    return localizedMessage;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Hint hint = (Hint) o;
    // Both fields must match, and two nulls in the same field count as equal.
    return Objects.equals(this.localizedTitle, hint.localizedTitle) &&
        Objects.equals(this.localizedMessage, hint.localizedMessage);
  }

  @Override
  public int hashCode() {
    // Order matters: swapping title and message usually changes the hash.
    return Objects.hash(localizedTitle, localizedMessage);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Hint {\n");
    sb.append("    localizedTitle: ").append(toIndentedString(localizedTitle)).append("\n");
    sb.append("    localizedMessage: ").append(toIndentedString(localizedMessage)).append("\n");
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
    // For example, a message "Line1\nLine2" prints as "Line1\n    Line2" inside the class block.
    return o.toString().replace("\n", "\n    ");
  }
}
