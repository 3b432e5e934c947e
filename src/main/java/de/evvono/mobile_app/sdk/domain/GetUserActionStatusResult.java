/*
 * Wraps a required status. The constructor check means getUserActionStatus never returns null, and
 * a missing status fails with AssertNotNullArgumentException.
 */
package de.evvono.mobile_app.sdk.domain;

import de.evvono.mobile_app.sdk.AssertNotNullArgumentException;

/**
 * The user action's current status.
 */
public final class GetUserActionStatusResult {
  private final UserActionStatus userActionStatus;

  public GetUserActionStatusResult(final UserActionStatus userActionStatus) {
    if (userActionStatus == null) throw new AssertNotNullArgumentException("userActionStatus");

    this.userActionStatus = userActionStatus;
  }

  public UserActionStatus getUserActionStatus() {
    return userActionStatus;
  }
}
