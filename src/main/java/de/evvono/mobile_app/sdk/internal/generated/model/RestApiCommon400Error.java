/*
 * Error body that Gson fills from JSON with a single message string, read through getMessage;
 * there is no setter. equals, hashCode and toString depend on that message alone.
 */
package de.evvono.mobile_app.sdk.internal.generated.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * Common error body.
 */
public class RestApiCommon400Error {
  public static final String SERIALIZED_NAME_MESSAGE = "message";
  /**
   * Stays null when the error JSON carries no message key, so getMessage can return null.
   */
  @SerializedName(SERIALIZED_NAME_MESSAGE)
  private String message;

  @ApiModelProperty(value = "")
  public String getMessage() {
    return message;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    RestApiCommon400Error restApiCommon400Error = (RestApiCommon400Error) o;
    return Objects.equals(this.message, restApiCommon400Error.message);
  }

  @Override
  public int hashCode() {
    // A null message hashes to 31, matching equals, which treats two null messages as equal.
    return Objects.hash(message);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class RestApiCommon400Error {\n");
    sb.append("    message: ").append(toIndentedString(message)).append("\n");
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
