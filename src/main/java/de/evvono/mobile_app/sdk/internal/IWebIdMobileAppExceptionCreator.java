/*
 * Factory methods that map HTTP failures to exceptions: 400 to IllegalArgumentException, 409 to
 * IllegalStateException, and 5xx or other codes to IOException.
 */
package de.evvono.mobile_app.sdk.internal;

import java.io.IOException;

/**
 * Builds the exceptions for HTTP error responses that have no own SDK exception. The two IOException
 * factories give an HttpErrorIOException that keeps the status code.
 */
public interface IWebIdMobileAppExceptionCreator {
    IllegalArgumentException newGeneric400IllegalArgumentException(final String message);

    IllegalStateException newGeneric409IllegalStateException(final String message);

    IOException newGeneric5xxIOException(final int statusCode, final String message);

    IOException newGenericHttpIOException(final int statusCode, final String message);
}
