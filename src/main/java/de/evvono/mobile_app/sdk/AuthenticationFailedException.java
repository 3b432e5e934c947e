/*
 * Uses AccessDeniedException's protected constructor, so its message is never the default "Access
 * denied." text.
 */
package de.evvono.mobile_app.sdk;

/**
 * This exception is thrown if the backend rejects the API client's credentials (HTTP 401). As an
 * AccessDeniedException, a caller that wants it separately must catch it first.
 */
public class AuthenticationFailedException extends AccessDeniedException {

	public AuthenticationFailedException() {
		super("Authentication failed.");
	}
}
