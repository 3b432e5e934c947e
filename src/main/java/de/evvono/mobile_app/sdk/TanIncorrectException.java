/*
 * A checked exception with a fixed message and no cause.
 */
package de.evvono.mobile_app.sdk;

/**
 * This exception is thrown if the TAN is wrong.
 */
public class TanIncorrectException extends WebIdMobileAppSdkException {

	public TanIncorrectException() {
		super("The TAN is incorrect.");
	}
}
