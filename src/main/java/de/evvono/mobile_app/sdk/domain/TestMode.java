/*
 * A plain holder of two TAN strings whose constructor checks neither, so either may be null or
 * empty. No equals is defined, so two instances compare by identity only.
 */
package de.evvono.mobile_app.sdk.domain;

/**
 * Test mode of a user action: the TANs that end the ident successfully or unsuccessfully without a
 * video call.
 */
public final class TestMode {
  private final String tanToSkipSuccessfulCall;
  private final String tanToSkipUnsuccessfulCall;

  public TestMode(final String tanToSkipSuccessfulCall, final String tanToSkipUnsuccessfulCall) {
    this.tanToSkipSuccessfulCall = tanToSkipSuccessfulCall;
    this.tanToSkipUnsuccessfulCall = tanToSkipUnsuccessfulCall;
  }

  public String getTanToSkipSuccessfulCall() {
    return tanToSkipSuccessfulCall;
  }

  public String getTanToSkipUnsuccessfulCall() {
    return tanToSkipUnsuccessfulCall;
  }
}
