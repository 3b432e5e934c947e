/*
 * For example, 500 and "Server Error" give the message "HTTP 500: Server Error", and getStatusCode
 * returns 500.
 */
package de.evvono.mobile_app.sdk;

import java.io.IOException;

/**
 * An IOException for an HTTP error status that has no own exception. It keeps the status code.
 */
public class HttpErrorIOException extends IOException {

	private final int statusCode;

	public HttpErrorIOException(int statusCode, String message) {
		super("HTTP " + statusCode + ": " + message);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
