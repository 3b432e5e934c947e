/*
 * Request body carrying one tan string, set through the chaining tan method and serialized by Gson
 * under the key tan; equality and hashing rest on that field alone.
 */
package de.evvono.mobile_app.sdk.internal.generated.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * PostUserActionVerifyTanParams
 */
public class PostUserActionVerifyTanParams {
  public static final String SERIALIZED_NAME_TAN = "tan";
  @SerializedName(SERIALIZED_NAME_TAN)
  private String tan;

  /**
   * Returns this for chaining; a later call replaces the earlier value.
   */
  public PostUserActionVerifyTanParams tan(String tan) {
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
    PostUserActionVerifyTanParams postUserActionVerifyTanParams = (PostUserActionVerifyTanParams) o;
    return Objects.equals(this.tan, postUserActionVerifyTanParams.tan);
  }

  @Override
  public int hashCode() {
    return Objects.hash(tan);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class PostUserActionVerifyTanParams {\n");
    // The tan is printed with embedded line breaks indented four spaces, and null shows as the
    // word null.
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
