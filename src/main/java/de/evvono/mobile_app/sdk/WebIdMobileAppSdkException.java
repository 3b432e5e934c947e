/*
 * A checked base class, so a single catch covers every SDK state exception; its constructors
 * mirror those of Exception.
 */
package de.evvono.mobile_app.sdk;

/**
 * Base of the checked SDK exceptions that report a server-side or user-action state.
 */
public class WebIdMobileAppSdkException extends Exception {

	public WebIdMobileAppSdkException() {
		super();
	}

	public WebIdMobileAppSdkException(String message) {
		super(message);
	}

	public WebIdMobileAppSdkException(String message, Throwable cause) {
		super(message, cause);
	}
}
