/*
 * Request body carrying one tan string, set through the chaining tan method and written by Gson
 * under the key tan. equals, hashCode and toString depend on that one field only.
 */
package de.evvono.mobile_app.sdk.internal.generated.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * PostUserActionVerifyTanECheckParams
 */
public class PostUserActionVerifyTanECheckParams {
  public static final String SERIALIZED_NAME_TAN = "tan";
  @SerializedName(SERIALIZED_NAME_TAN)
  private String tan;

  /**
   * Stores the value unchecked and returns this, so construction and setting fit in one
   * expression.
   */
  public PostUserActionVerifyTanECheckParams tan(String tan) {
    this.tan = tan;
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
    PostUserActionVerifyTanECheckParams postUserActionVerifyTanECheckParams = (PostUserActionVerifyTanECheckParams) o;
    // The getClass check means an instance of a different body type holding the same tan never
    // counts as equal.
    return Objects.equals(this.tan, postUserActionVerifyTanECheckParams.tan);
  }

  @Override
  public int hashCode() {
    return Objects.hash(tan);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class PostUserActionVerifyTanECheckParams {\n");
    sb.append("    tan: ").append(toIndentedString(tan)).append("\n");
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
