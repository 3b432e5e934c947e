/*
 * Pairs an action ID with a user object for Gson to map from and to JSON under the keys actionId
 * and user. Fields are set through chaining methods that return this or through plain setters, and
 * equals, hashCode and toString all use both fields.
 */
package de.evvono.mobile_app.sdk.internal.generated.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

public class JointUserAction {
  public static final String SERIALIZED_NAME_ACTION_ID = "actionId";
  @SerializedName(SERIALIZED_NAME_ACTION_ID)
  private String actionId;

  public static final String SERIALIZED_NAME_USER = "user";
  @SerializedName(SERIALIZED_NAME_USER)
  private JointUserActionUser user;


  /**
   * The ID is kept as a String and is not checked here for length or digits, so any text,
   * including null, is stored as given.
   */
  public JointUserAction actionId(String actionId) {
    
    this.actionId = actionId;
    return this;
  }

   /**
   * 9-digit ID of user-action
   * @return actionId
  **/
  @ApiModelProperty(required = true, value = "9-digit ID of user-action")
  public String getActionId() {
    return actionId;
  }

  public void setActionId(String actionId) {
    this.actionId = actionId;
  }


  public JointUserAction user(JointUserActionUser user) {
    
    this.user = user;
    return this;
  }

   /**
   * Get user
   * @return user
  **/
  @ApiModelProperty(required = true, value = "")
  public JointUserActionUser getUser() {
    return user;
  }

  public void setUser(JointUserActionUser user) {
    this.user = user;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    JointUserAction jointUserAction = (JointUserAction) o;
    // Equal only for the same class with matching actionId and user, where two nulls count as
    // equal; hashCode uses the same two fields so equal objects hash alike.
    return Objects.equals(this.actionId, jointUserAction.actionId) &&
        Objects.equals(this.user, jointUserAction.user);
  }

  @Override
  public int hashCode() {
    return Objects.hash(actionId, user);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class JointUserAction {\n");
    
    sb.append("    actionId: ").append(toIndentedString(actionId)).append("\n");
    sb.append("    user: ").append(toIndentedString(user)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // Null prints as the text null; the nested user text has each newline followed by four spaces
    // so it stays indented under its field.
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

}
