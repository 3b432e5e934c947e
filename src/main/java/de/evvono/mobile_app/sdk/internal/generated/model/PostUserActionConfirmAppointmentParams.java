/*
 * Request body with a single appointment time. Callers set it through setAppointment, and Gson
 * writes it under the key appointment. equals, hashCode and toString use only that field.
 */
package de.evvono.mobile_app.sdk.internal.generated.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import org.threeten.bp.OffsetDateTime;

/**
 * PostUserActionConfirmAppointmentParams
 */
public class PostUserActionConfirmAppointmentParams {
  /**
   * OffsetDateTime keeps the UTC offset along with the date and time, so two values for the same
   * instant with different offsets are not equal here.
   */
  public static final String SERIALIZED_NAME_APPOINTMENT = "appointment";
  @SerializedName(SERIALIZED_NAME_APPOINTMENT)
  private OffsetDateTime appointment;

  /**
   * There is no getter: the value is read back only by Gson and by equals, hashCode and toString.
   * Null is accepted and stored.
   */
  public void setAppointment(OffsetDateTime appointment) {
    this.appointment = appointment;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    PostUserActionConfirmAppointmentParams postUserActionConfirmAppointmentParams = (PostUserActionConfirmAppointmentParams) o;
    return Objects.equals(this.appointment, postUserActionConfirmAppointmentParams.appointment);
  }

  @Override
  public int hashCode() {
    return Objects.hash(appointment);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class PostUserActionConfirmAppointmentParams {\n");
    sb.append("    appointment: ").append(toIndentedString(appointment)).append("\n");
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
