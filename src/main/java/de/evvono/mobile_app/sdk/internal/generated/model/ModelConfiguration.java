/*
 * Wraps the optional TestMode of a user action, which Gson fills from the key testMode and one
 * getter reads. equals, hashCode and toString depend only on that field.
 */
package de.evvono.mobile_app.sdk.internal.generated.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * Configuration of a user action. The JSON key in GetUserActionResult is "configuration".
 */
public class ModelConfiguration {
  public static final String SERIALIZED_NAME_TEST_MODE = "testMode";
  @SerializedName(SERIALIZED_NAME_TEST_MODE)
  private TestMode testMode;

  /**
   * Only present for user actions in test mode.
   */
  @ApiModelProperty(value = "Only present for user actions in test mode.")
  public TestMode getTestMode() {
    // Callers need a null check here, because an absent key leaves the field null.
    return testMode;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ModelConfiguration modelConfiguration = (ModelConfiguration) o;
    // Two configurations without a test mode are equal, since Objects.equals treats both null
    // values alike.
    return Objects.equals(this.testMode, modelConfiguration.testMode);
  }

  @Override
  public int hashCode() {
    return Objects.hash(testMode);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ModelConfiguration {\n");
    // A missing test mode prints as testMode: null.
    sb.append("    testMode: ").append(toIndentedString(testMode)).append("\n");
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
