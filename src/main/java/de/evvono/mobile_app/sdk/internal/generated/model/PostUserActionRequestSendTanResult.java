/*
 * Response body with no fields; all instances are equal, share one hash code and print the same
 * empty block.
 */
package de.evvono.mobile_app.sdk.internal.generated.model;

/**
 * PostUserActionRequestSendTanResult
 */
public class PostUserActionRequestSendTanResult {

  @Override
  public boolean equals(Object o) {
    return this == o || (o != null && getClass() == o.getClass());
  }

  @Override
  public int hashCode() {
    return PostUserActionRequestSendTanResult.class.hashCode();
  }

  @Override
  public String toString() {
    return "class PostUserActionRequestSendTanResult {\n}";
  }
}
