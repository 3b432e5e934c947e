/*
 * Wraps the list of Appointment entries returned for a user action, which Gson maps to the
 * appointmentSlots JSON key. The list starts empty, so a response without that key yields an empty
 * list, and it can be replaced whole or extended item by item. equals, hashCode and toString all
 * work on this one list.
 */
package de.evvono.mobile_app.sdk.internal.generated.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * GetUserActionAppointmentSlotsResult
 */

public class GetUserActionAppointmentSlotsResult {
  public static final String SERIALIZED_NAME_APPOINTMENT_SLOTS = "appointmentSlots";
  @SerializedName(SERIALIZED_NAME_APPOINTMENT_SLOTS)
  private List<Appointment> appointmentSlots = new ArrayList<>();

  /**
   * Keeps a reference to the given list rather than copying it, and once null has been set,
   * addAppointmentSlotsItem throws NullPointerException.
   */
  public GetUserActionAppointmentSlotsResult appointmentSlots(List<Appointment> appointmentSlots) {
    this.appointmentSlots = appointmentSlots;
    return this;
  }

  public GetUserActionAppointmentSlotsResult addAppointmentSlotsItem(Appointment appointmentSlotsItem) {
    this.appointmentSlots.add(appointmentSlotsItem);
    return this;
  }

   /**
   * [optional] List of appointments. 
   * @return appointmentSlots
  **/
  @ApiModelProperty(required = true, value = "[optional] List of appointments. ")
  public List<Appointment> getAppointmentSlots() {
    return appointmentSlots;
  }

  public void setAppointmentSlots(List<Appointment> appointmentSlots) {
    this.appointmentSlots = appointmentSlots;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    GetUserActionAppointmentSlotsResult getUserActionAppointmentSlotsResult = (GetUserActionAppointmentSlotsResult) o;
    // Order matters here, so two results holding the same appointments in a different order are
    // not equal.
    return Objects.equals(this.appointmentSlots, getUserActionAppointmentSlotsResult.appointmentSlots);
  }

  @Override
  public int hashCode() {
    return Objects.hash(appointmentSlots);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class GetUserActionAppointmentSlotsResult {\n");
    
    // toIndentedString indents each Appointment's multi-line toString output under this label.
    sb.append("    appointmentSlots: ").append(toIndentedString(appointmentSlots)).append("\n");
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
