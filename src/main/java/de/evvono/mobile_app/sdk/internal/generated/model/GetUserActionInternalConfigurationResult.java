/*
 * Gson model for the internal-configuration response, wrapping one InternalConfiguration.
 * Equality, hash and text form all derive from that single field.
 */
package de.evvono.mobile_app.sdk.internal.generated.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * GetUserActionInternalConfigurationResult
 */
public class GetUserActionInternalConfigurationResult {
  public static final String SERIALIZED_NAME_INTERNAL_CONFIGURATION = "internalConfiguration";
  /**
   * No setter or constructor exists, so Gson sets this field reflectively from the
   * "internalConfiguration" key.
   */
  @SerializedName(SERIALIZED_NAME_INTERNAL_CONFIGURATION)
  private InternalConfiguration internalConfiguration;

  /**
   * Marked required, but Gson does not enforce that, so an answer without the key leaves this
   * null.
   */
  @ApiModelProperty(required = true, value = "")
  public InternalConfiguration getInternalConfiguration() {
    return internalConfiguration;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    GetUserActionInternalConfigurationResult getUserActionInternalConfigurationResult = (GetUserActionInternalConfigurationResult) o;
    // Objects.equals delegates to InternalConfiguration.equals and treats two nulls as equal.
    return Objects.equals(this.internalConfiguration, getUserActionInternalConfigurationResult.internalConfiguration);
  }

  @Override
  public int hashCode() {
    return Objects.hash(internalConfiguration);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class GetUserActionInternalConfigurationResult {\n");
    sb.append("    internalConfiguration: ").append(toIndentedString(internalConfiguration)).append("\n");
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
    // For example, a nested value printing "a\nb" becomes "a\n    b".
    return o.toString().replace("\n", "\n    ");
  }
}
