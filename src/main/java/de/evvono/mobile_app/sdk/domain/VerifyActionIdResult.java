/*
 * Pairs the user action with its configuration. Both are checked, so neither getter returns null,
 * although the configuration's test mode may still be null.
 */
package de.evvono.mobile_app.sdk.domain;

import de.evvono.mobile_app.sdk.AssertNotNullArgumentException;

/**
 * The result of verifyActionId: the user action and its configuration.
 */
public class VerifyActionIdResult {
  private final UserActionInfo userAction;
  private final UserActionConfiguration userActionConfiguration;

  public VerifyActionIdResult(final UserActionInfo userAction, final UserActionConfiguration userActionConfiguration) {
    // userAction is checked first, so when both are null the message names userAction.
    if (userAction == null) throw new AssertNotNullArgumentException("userAction");
    if (userActionConfiguration == null) throw new AssertNotNullArgumentException("userActionConfiguration");

    this.userAction = userAction;
    this.userActionConfiguration = userActionConfiguration;
  }

  public UserActionInfo getUserAction() {
    return userAction;
  }

  public UserActionConfiguration getUserActionConfiguration() {
    return userActionConfiguration;
  }
}
