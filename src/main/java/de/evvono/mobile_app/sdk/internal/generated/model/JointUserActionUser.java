/*
 * Holds a first and last name that Gson reads from the keys firstname and lastname. There are no
 * setters, so the values come only from deserialization, and equals, hashCode and toString compare
 * and show both names.
 */
package de.evvono.mobile_app.sdk.internal.generated.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * JointUserActionUser
 */
public class JointUserActionUser {
  public static final String SERIALIZED_NAME_FIRSTNAME = "firstname";
  @SerializedName(SERIALIZED_NAME_FIRSTNAME)
  private String firstname;

  public static final String SERIALIZED_NAME_LASTNAME = "lastname";
  @SerializedName(SERIALIZED_NAME_LASTNAME)
  private String lastname;

  /**
   * Returns the stored value exactly as it was read, or null when the key was absent; no trimming
   * or case change is applied.
   */
  @ApiModelProperty(value = "")
  public String getFirstname() {
    return firstname;
  }

  @ApiModelProperty(value = "")
  public String getLastname() {
    return lastname;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    JointUserActionUser jointUserActionUser = (JointUserActionUser) o;
    // Both names must match exactly, case included, since String.equals is used through
    // Objects.equals; two null names compare equal.
    return Objects.equals(this.firstname, jointUserActionUser.firstname) &&
        Objects.equals(this.lastname, jointUserActionUser.lastname);
  }

  @Override
  public int hashCode() {
    return Objects.hash(firstname, lastname);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class JointUserActionUser {\n");
    sb.append("    firstname: ").append(toIndentedString(firstname)).append("\n");
    sb.append("    lastname: ").append(toIndentedString(lastname)).append("\n");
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
