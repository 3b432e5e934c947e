/*
 * A checked exception with a fixed message, separate from TanIncorrectException, which reports a
 * wrong TAN.
 */
package de.evvono.mobile_app.sdk;

/**
 * This exception is thrown if the user action's state allows no TAN verification now.
 */
public class TanIllegalStateException extends WebIdMobileAppSdkException {

	public TanIllegalStateException() {
		super("The TAN cannot be verified in the current state.");
	}
}
