/*
 * Pairs a UserActionInfo with a ModelConfiguration for one user action, which Gson reads and
 * writes under the userActionInfo and configuration keys. Both fields stay null until they are set
 * through the chaining methods, the void setters or parsing, and equals, hashCode and toString
 * cover both.
 */
package de.evvono.mobile_app.sdk.internal.generated.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * GetUserActionResult
 */

public class GetUserActionResult {
  public static final String SERIALIZED_NAME_USER_ACTION_INFO = "userActionInfo";
  @SerializedName(SERIALIZED_NAME_USER_ACTION_INFO)
  private UserActionInfo userActionInfo;

  /**
   * The Java field is _configuration but the JSON key is configuration, and the getter and setter
   * drop the underscore while the chaining method keeps it.
   */
  public static final String SERIALIZED_NAME_CONFIGURATION = "configuration";
  @SerializedName(SERIALIZED_NAME_CONFIGURATION)
  private ModelConfiguration _configuration;

  public GetUserActionResult userActionInfo(UserActionInfo userActionInfo) {
    this.userActionInfo = userActionInfo;
    return this;
  }

   /**
   * Get userActionInfo
   * @return userActionInfo
  **/
  @ApiModelProperty(required = true, value = "")
  public UserActionInfo getUserActionInfo() {
    return userActionInfo;
  }

  public void setUserActionInfo(UserActionInfo userActionInfo) {
    this.userActionInfo = userActionInfo;
  }

  /**
   * Returns this for chaining, e.g. new
   * GetUserActionResult().userActionInfo(info)._configuration(config).
   */
  public GetUserActionResult _configuration(ModelConfiguration _configuration) {
    this._configuration = _configuration;
    return this;
  }

   /**
   * Get _configuration
   * @return _configuration
  **/
  @ApiModelProperty(required = true, value = "")
  public ModelConfiguration getConfiguration() {
    return _configuration;
  }

  public void setConfiguration(ModelConfiguration _configuration) {
    this._configuration = _configuration;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    GetUserActionResult getUserActionResult = (GetUserActionResult) o;
    // Objects.equals makes two results whose fields are both null compare equal.
    return Objects.equals(this.userActionInfo, getUserActionResult.userActionInfo) &&
        Objects.equals(this._configuration, getUserActionResult._configuration);
  }

  @Override
  public int hashCode() {
    return Objects.hash(userActionInfo, _configuration);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class GetUserActionResult {\n");
    
    sb.append("    userActionInfo: ").append(toIndentedString(userActionInfo)).append("\n");
    // The label printed here is the field name _configuration, not the JSON key configuration.
    sb.append("    _configuration: ").append(toIndentedString(_configuration)).append("\n");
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
