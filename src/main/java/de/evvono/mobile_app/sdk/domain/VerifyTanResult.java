/*
 * Wraps only a status that must not be null; a null argument throws AssertNotNullArgumentException
 * naming userActionStatus.
 */
package de.evvono.mobile_app.sdk.domain;

import de.evvono.mobile_app.sdk.AssertNotNullArgumentException;

/**
 * The user action's status after a verified TAN.
 */
public final class VerifyTanResult {
  private final UserActionStatus userActionStatus;

  public VerifyTanResult(final UserActionStatus userActionStatus) {
    if (userActionStatus == null) throw new AssertNotNullArgumentException("userActionStatus");

    this.userActionStatus = userActionStatus;
  }

  public UserActionStatus getUserActionStatus() {
    return userActionStatus;
  }
}
