/*
 * Gson model for one appointment slot with a single read-only time. Equality, hash and text form
 * all derive from that one field.
 */
package de.evvono.mobile_app.sdk.internal.generated.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

import org.threeten.bp.OffsetDateTime;

/**
 * Appointment slot.
 */
public class Appointment {
  public static final String SERIALIZED_NAME_TIME = "time";
  /**
   * Read from the JSON key "time" by the JSON class's OffsetDateTime adapter when that Gson is
   * used. A missing key leaves it null.
   */
  @SerializedName(SERIALIZED_NAME_TIME)
  private OffsetDateTime time;

  /**
   * Start of the slot.
   */
  @ApiModelProperty(value = "Start of the slot.")
  public OffsetDateTime getTime() {
    return time;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Appointment appointment = (Appointment) o;
    // OffsetDateTime.equals compares the local time and the offset, so the same instant at +01:00
    // and at Z counts as different.
    return Objects.equals(this.time, appointment.time);
  }

  @Override
  public int hashCode() {
    return Objects.hash(time);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Appointment {\n");
    sb.append("    time: ").append(toIndentedString(time)).append("\n");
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
    // Nested lines are indented so that a multi-line value sits under its field name.
    return o.toString().replace("\n", "\n    ");
  }
}
