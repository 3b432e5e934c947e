/*
 * Request body with no fields, serialized as an empty JSON object; every instance equals every
 * other and all share the class's hash code, which keeps equals and hashCode consistent.
 */
package de.evvono.mobile_app.sdk.internal.generated.model;

/**
 * PostUserActionDocumentsRequestSendSessionTanParams
 */
public class PostUserActionDocumentsRequestSendSessionTanParams {

  @Override
  public boolean equals(Object o) {
    return this == o || (o != null && getClass() == o.getClass());
  }

  @Override
  public int hashCode() {
    return PostUserActionDocumentsRequestSendSessionTanParams.class.hashCode();
  }

  @Override
  public String toString() {
    return "class PostUserActionDocumentsRequestSendSessionTanParams {\n}";
  }
}
