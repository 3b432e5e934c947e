/*
 * The action id goes into the message, so "abc" gives "User action abc not found." and null gives
 * "null".
 */
package de.evvono.mobile_app.sdk;

/**
 * This exception is thrown if the backend knows no user action for the action id (HTTP 404).
 */
public class UserActionNotFoundException extends WebIdMobileAppSdkException {

	public UserActionNotFoundException(String actionId) {
		super("User action " + actionId + " not found.");
	}
}
