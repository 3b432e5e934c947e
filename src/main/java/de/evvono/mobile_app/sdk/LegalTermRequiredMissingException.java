/*
 * The no-argument constructor supplies a default message, and the public String constructor
 * accepts a more specific one.
 */
package de.evvono.mobile_app.sdk;

/**
 * This exception is thrown if a mandatory legal term was not confirmed.
 */
public class LegalTermRequiredMissingException extends WebIdMobileAppSdkException {

	public LegalTermRequiredMissingException() {
		this("A required legal term is not confirmed.");
	}

	public LegalTermRequiredMissingException(String message) {
		super(message);
	}
}
