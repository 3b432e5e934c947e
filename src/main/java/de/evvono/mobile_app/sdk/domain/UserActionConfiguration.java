/*
 * The test mode is optional, so callers must check getTestMode for null before reading its TANs.
 */
package de.evvono.mobile_app.sdk.domain;

/**
 * Configuration of a user action. The test mode is null outside test mode.
 */
public final class UserActionConfiguration {
  private final TestMode testMode;

  public UserActionConfiguration(final TestMode testMode) {
    this.testMode = testMode;
  }

  public TestMode getTestMode() {
    return testMode;
  }
}
