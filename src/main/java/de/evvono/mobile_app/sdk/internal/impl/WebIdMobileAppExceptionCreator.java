/*
 * Builds, but never throws, the exception that goes with an HTTP error status. 400 and 409 get
 * fixed unchecked types with a prefixed message. Server errors and any other code get an
 * HttpErrorIOException that carries the status. The caller chooses the method by status and throws
 * the result.
 */
package de.evvono.mobile_app.sdk.internal.impl;

import de.evvono.mobile_app.sdk.HttpErrorIOException;
import de.evvono.mobile_app.sdk.internal.IWebIdMobileAppExceptionCreator;

/**
 * Default exception creator: 400 and 409 become the unchecked argument and state exceptions, every
 * other unmapped status an HttpErrorIOException that keeps its code.
 */
public final class WebIdMobileAppExceptionCreator implements IWebIdMobileAppExceptionCreator {

    @Override
    public IllegalArgumentException newGeneric400IllegalArgumentException(String message) {
        // For example, message "x" gives "Bad request: x", and a null message gives "Bad request:
        // null".
        return new IllegalArgumentException("Bad request: " + message);
    }

    @Override
    public IllegalStateException newGeneric409IllegalStateException(String message) {
        return new IllegalStateException("Conflict: " + message);
    }

    @Override
    public HttpErrorIOException newGeneric5xxIOException(int statusCode, String message) {
        // Builds the same type as newGenericHttpIOException. Only the interface method the caller
        // picks differs.
        return new HttpErrorIOException(statusCode, message);
    }

    @Override
    public HttpErrorIOException newGenericHttpIOException(int statusCode, String message) {
        return new HttpErrorIOException(statusCode, message);
    }
}
