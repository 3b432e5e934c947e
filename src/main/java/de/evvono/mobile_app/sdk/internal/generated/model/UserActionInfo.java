/*
 * Describes one user action as read from JSON: its ID, customer number, expiry time, type and a
 * nested UserActionStatus. Gson fills the private fields by their @SerializedName keys; the type
 * goes through the nested enum adapter and the nested status is read with its own adapters, so an
 * unknown enum string at either level aborts the whole parse. Only getters are offered. equals,
 * hashCode and toString reach into the nested status, so two infos are equal only if their
 * statuses are equal too.
 */
package de.evvono.mobile_app.sdk.internal.generated.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import io.swagger.annotations.ApiModelProperty;

import java.io.IOException;
import java.util.Objects;

import org.threeten.bp.OffsetDateTime;

/**
 * UserActionInfo
 */
public class UserActionInfo {
  /**
   * Type of the user action. Each constant is named like its JSON value.
   */
  @JsonAdapter(UserActionTypeEnum.Adapter.class)
  public enum UserActionTypeEnum {
    /**
     * Three action types; any other string in the JSON makes fromValue throw.
     */
    IDENT("IDENT"),
    CERT("CERT"),
    SIG("SIG");

    private String value;

    UserActionTypeEnum(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }

    /**
     * Matches the exact, case-sensitive JSON value. An unknown value or null throws
     * IllegalArgumentException, so the whole parse fails.
     */
    public static UserActionTypeEnum fromValue(String value) {
      // Example: "SIG" is matched after IDENT and CERT miss; "Sig" matches nothing and throws.
      for (UserActionTypeEnum b : UserActionTypeEnum.values()) {
        if (b.value.equals(value)) {
          return b;
        }
      }
      throw new IllegalArgumentException("Unexpected value '" + value + "'");
    }

    public static class Adapter extends TypeAdapter<UserActionTypeEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final UserActionTypeEnum enumeration) throws IOException {
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public UserActionTypeEnum read(final JsonReader jsonReader) throws IOException {
        return UserActionTypeEnum.fromValue(jsonReader.nextString());
      }
    }
  }

  /**
   * Kept as a String, so leading zeros in the ID survive; no length or digit check is made here.
   */
  public static final String SERIALIZED_NAME_ACTION_ID = "actionId";
  @SerializedName(SERIALIZED_NAME_ACTION_ID)
  private String actionId;

  public static final String SERIALIZED_NAME_CUSTOMER_NO = "customerNo";
  @SerializedName(SERIALIZED_NAME_CUSTOMER_NO)
  private String customerNo;

  /**
   * OffsetDateTime keeps the offset it was sent with, and its equals compares local date-time and
   * offset, so the same instant given as +01:00 and as Z counts as different in equals below.
   */
  public static final String SERIALIZED_NAME_EXPIRATION_DATE = "expirationDate";
  @SerializedName(SERIALIZED_NAME_EXPIRATION_DATE)
  private OffsetDateTime expirationDate;

  public static final String SERIALIZED_NAME_USER_ACTION_TYPE = "userActionType";
  @SerializedName(SERIALIZED_NAME_USER_ACTION_TYPE)
  private UserActionTypeEnum userActionType;

  public static final String SERIALIZED_NAME_USER_ACTION_STATUS = "userActionStatus";
  /**
   * Nested object parsed recursively, with its own enum adapters applied to its fields.
   */
  @SerializedName(SERIALIZED_NAME_USER_ACTION_STATUS)
  private UserActionStatus userActionStatus;

  /**
   * 9-digit ID of user-action
   */
  @ApiModelProperty(required = true, value = "9-digit ID of user-action")
  public String getActionId() {
    return actionId;
  }

  @ApiModelProperty(value = "")
  public String getCustomerNo() {
    return customerNo;
  }

  /**
   * Date and time after which the user action expires.
   */
  @ApiModelProperty(value = "Date and time after which the user action expires.")
  public OffsetDateTime getExpirationDate() {
    return expirationDate;
  }

  /**
   * required = true is Swagger documentation only; Gson leaves this and the other required fields
   * null when their keys are missing.
   */
  @ApiModelProperty(required = true, value = "")
  public UserActionTypeEnum getUserActionType() {
    return userActionType;
  }

  @ApiModelProperty(required = true, value = "")
  public UserActionStatus getUserActionStatus() {
    return userActionStatus;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      // Compares runtime classes, so a subclass instance never equals a plain UserActionInfo.
      return false;
    }
    UserActionInfo userActionInfo = (UserActionInfo) o;
    // Objects.equals delegates to UserActionStatus.equals for the nested status, giving a deep
    // comparison.
    return Objects.equals(this.actionId, userActionInfo.actionId) &&
        Objects.equals(this.customerNo, userActionInfo.customerNo) &&
        Objects.equals(this.expirationDate, userActionInfo.expirationDate) &&
        Objects.equals(this.userActionType, userActionInfo.userActionType) &&
        Objects.equals(this.userActionStatus, userActionInfo.userActionStatus);
  }

  @Override
  public int hashCode() {
    // Same five fields as equals; the nested status contributes its own hashCode.
    return Objects.hash(actionId, customerNo, expirationDate, userActionType, userActionStatus);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class UserActionInfo {\n");
    sb.append("    actionId: ").append(toIndentedString(actionId)).append("\n");
    sb.append("    customerNo: ").append(toIndentedString(customerNo)).append("\n");
    sb.append("    expirationDate: ").append(toIndentedString(expirationDate)).append("\n");
    sb.append("    userActionType: ").append(toIndentedString(userActionType)).append("\n");
    // The nested status prints over several lines, so toIndentedString shifts its inner lines four
    // spaces to sit under this block.
    sb.append("    userActionStatus: ").append(toIndentedString(userActionStatus)).append("\n");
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
    // Example: "class A {\n    b\n}" becomes "class A {\n        b\n    }", one level deeper than
    // its own output.
    return o.toString().replace("\n", "\n    ");
  }
}
