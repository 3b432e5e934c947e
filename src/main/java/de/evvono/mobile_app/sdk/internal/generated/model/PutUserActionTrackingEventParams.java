/*
 * Request body pairing a UserActionTrackingEvent with a free-form eventValue string, filled
 * through two plain setters before Gson writes it as JSON. Neither setter validates its argument,
 * so either field may stay null. equals, hashCode and toString all use both fields.
 */
package de.evvono.mobile_app.sdk.internal.generated.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * PutUserActionTrackingEventParams
 */
public class PutUserActionTrackingEventParams {
  public static final String SERIALIZED_NAME_TRACKING_EVENT = "trackingEvent";
  @SerializedName(SERIALIZED_NAME_TRACKING_EVENT)
  private UserActionTrackingEvent trackingEvent;

  public static final String SERIALIZED_NAME_EVENT_VALUE = "eventValue";
  @SerializedName(SERIALIZED_NAME_EVENT_VALUE)
  private String eventValue;

  public void setTrackingEvent(UserActionTrackingEvent trackingEvent) {
    this.trackingEvent = trackingEvent;
  }

  public void setEventValue(String eventValue) {
    this.eventValue = eventValue;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    PutUserActionTrackingEventParams putUserActionTrackingEventParams = (PutUserActionTrackingEventParams) o;
    // Equal only when both the event and its value match; the same event with another value counts
    // as different.
    return Objects.equals(this.trackingEvent, putUserActionTrackingEventParams.trackingEvent) &&
        Objects.equals(this.eventValue, putUserActionTrackingEventParams.eventValue);
  }

  @Override
  public int hashCode() {
    // With both fields null the hash is 31*31 = 961.
    return Objects.hash(trackingEvent, eventValue);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class PutUserActionTrackingEventParams {\n");
    sb.append("    trackingEvent: ").append(toIndentedString(trackingEvent)).append("\n");
    // The event value is printed as given, with its line breaks indented four spaces and null
    // shown as the word null.
    sb.append("    eventValue: ").append(toIndentedString(eventValue)).append("\n");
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
