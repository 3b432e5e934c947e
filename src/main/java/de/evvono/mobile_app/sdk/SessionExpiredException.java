package de.evvono.mobile_app.sdk;

/**
 * This exception is thrown if the session has expired.
 */
public class SessionExpiredException extends WebIdMobileAppSdkException {

	/**
	 * Uses the default message. The String overload lets callers supply their own message.
	 */
	public SessionExpiredException(){
		this("Session has expired.");
	}

	public SessionExpiredException(String message) {
		super(message);
	}

}
