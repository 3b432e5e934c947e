/*
 * A checked SDK exception with a default message; its protected constructor lets subclasses supply
 * their own message.
 */
package de.evvono.mobile_app.sdk;

/**
 * This exception is thrown if the backend denies access to the resource (HTTP 403).
 */
public class AccessDeniedException extends WebIdMobileAppSdkException {

	public AccessDeniedException() {
		this("Access denied.");
	}

	protected AccessDeniedException(String message) {
		super(message);
	}
}
