/*
 * Empty result object with no fields, so any two instances of exactly this class are equal and
 * share one hash code.
 */
package de.evvono.mobile_app.sdk.internal.generated.model;

/**
 * PostConfirmAppointmentResult
 */
public class PostConfirmAppointmentResult {

  @Override
  public boolean equals(Object o) {
    return this == o || (o != null && getClass() == o.getClass());
  }

  @Override
  public int hashCode() {
    return PostConfirmAppointmentResult.class.hashCode();
  }

  @Override
  public String toString() {
    return "class PostConfirmAppointmentResult {\n}";
  }
}
