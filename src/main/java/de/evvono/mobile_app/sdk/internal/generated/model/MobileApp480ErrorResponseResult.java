/*
 * Wraps a single Hint read from the JSON key hint. A getter exposes it, and equals, hashCode and
 * toString all rest on that one field.
 */
package de.evvono.mobile_app.sdk.internal.generated.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * Error body of an HTTP 480 answer.
 */
public class MobileApp480ErrorResponseResult {
  public static final String SERIALIZED_NAME_HINT = "hint";
  @SerializedName(SERIALIZED_NAME_HINT)
  private Hint hint;

  /**
   * The required flag is only annotation metadata: a body without the key leaves the field null,
   * and this getter then returns null.
   */
  @ApiModelProperty(required = true, value = "")
  public Hint getHint() {
    return hint;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    MobileApp480ErrorResponseResult mobileApp480ErrorResponseResult = (MobileApp480ErrorResponseResult) o;
    return Objects.equals(this.hint, mobileApp480ErrorResponseResult.hint);
  }

  @Override
  public int hashCode() {
    return Objects.hash(hint);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class MobileApp480ErrorResponseResult {\n");
    // toIndentedString indents the Hint's own toString output so that its lines sit under the hint
    // label.
    sb.append("    hint: ").append(toIndentedString(hint)).append("\n");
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
