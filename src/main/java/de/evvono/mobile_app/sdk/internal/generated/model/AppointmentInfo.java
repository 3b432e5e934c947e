/*
 * Holds two optional waiting-time thresholds, both in seconds according to the property docs,
 * which Gson maps to and from the JSON keys named by the SERIALIZED_NAME constants. Each value can
 * be set through a chaining method that returns this or through a plain void setter, and read back
 * through its getter. equals, hashCode and toString all cover the same two fields, so instances
 * act as value objects in sets and maps as long as they are not changed while stored there.
 */
package de.evvono.mobile_app.sdk.internal.generated.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * AppointmentInfo
 */

public class AppointmentInfo {
  /**
   * Gson reads and writes the field below under this key, so changing the string changes the wire
   * format but not the Java API.
   */
  public static final String SERIALIZED_NAME_ACTUAL_WAITING_TIME_THRESHOLD = "actualWaitingTimeThreshold";
  @SerializedName(SERIALIZED_NAME_ACTUAL_WAITING_TIME_THRESHOLD)
  private Integer actualWaitingTimeThreshold;

  public static final String SERIALIZED_NAME_AVERAGE_WAITING_TIME_THRESHOLD = "averageWaitingTimeThreshold";
  @SerializedName(SERIALIZED_NAME_AVERAGE_WAITING_TIME_THRESHOLD)
  private Integer averageWaitingTimeThreshold;

  /**
   * Returns this so calls can chain, e.g. new
   * AppointmentInfo().actualWaitingTimeThreshold(30).averageWaitingTimeThreshold(60).
   */
  public AppointmentInfo actualWaitingTimeThreshold(Integer actualWaitingTimeThreshold) {
    this.actualWaitingTimeThreshold = actualWaitingTimeThreshold;
    return this;
  }

   /**
   * Threshold after how many seconds appointments should be displayed 
   * @return actualWaitingTimeThreshold
  **/
  @ApiModelProperty(required = true, value = "Threshold after how many seconds appointments should be displayed ")
  public Integer getActualWaitingTimeThreshold() {
    // The type is Integer, not int, so this is null when the JSON left the key out, and unboxing
    // that null into an int throws NullPointerException.
    return actualWaitingTimeThreshold;
  }

  public void setActualWaitingTimeThreshold(Integer actualWaitingTimeThreshold) {
    this.actualWaitingTimeThreshold = actualWaitingTimeThreshold;
  }

  public AppointmentInfo averageWaitingTimeThreshold(Integer averageWaitingTimeThreshold) {
    this.averageWaitingTimeThreshold = averageWaitingTimeThreshold;
    return this;
  }

   /**
   * Threshold in seconds of calculated average waiting time for user in call queue 
   * @return averageWaitingTimeThreshold
  **/
  @ApiModelProperty(value = "Threshold in seconds of calculated average waiting time for user in call queue ")
  public Integer getAverageWaitingTimeThreshold() {
    return averageWaitingTimeThreshold;
  }

  public void setAverageWaitingTimeThreshold(Integer averageWaitingTimeThreshold) {
    this.averageWaitingTimeThreshold = averageWaitingTimeThreshold;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Using getClass() rather than instanceof means a subclass instance never equals an
    // AppointmentInfo, which keeps equals symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    AppointmentInfo appointmentInfo = (AppointmentInfo) o;
    return Objects.equals(this.actualWaitingTimeThreshold, appointmentInfo.actualWaitingTimeThreshold) &&
        Objects.equals(this.averageWaitingTimeThreshold, appointmentInfo.averageWaitingTimeThreshold);
  }

  @Override
  public int hashCode() {
    // Hashes the same two fields that equals compares, so equal objects always get equal hash
    // codes.
    return Objects.hash(actualWaitingTimeThreshold, averageWaitingTimeThreshold);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class AppointmentInfo {\n");
    
    sb.append("    actualWaitingTimeThreshold: ").append(toIndentedString(actualWaitingTimeThreshold)).append("\n");
    sb.append("    averageWaitingTimeThreshold: ").append(toIndentedString(averageWaitingTimeThreshold)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // A null field prints as the word null instead of throwing.
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

}
