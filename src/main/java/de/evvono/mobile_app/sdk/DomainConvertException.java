/*
 * Keeps the conversion failure as its cause, so the underlying parse error is still available
 * through getCause.
 */
package de.evvono.mobile_app.sdk;

import java.io.IOException;

/**
 * This exception is thrown if a backend response cannot be converted into the SDK's domain
 * objects. As an IOException, a caller that wants it separately must catch it first.
 */
public class DomainConvertException extends IOException {

	public DomainConvertException(String message, Throwable cause) {
		super(message, cause);
	}
}
