/*
 * Exception with a fixed message and no cause, extending the SDK's base exception type.
 */
package de.evvono.mobile_app.sdk.internal;

import de.evvono.mobile_app.sdk.WebIdMobileAppSdkException;

/**
 * This exception is thrown if the chosen appointment slot is no longer available.
 */
public class AppointmentNotAvailableException extends WebIdMobileAppSdkException {

    public AppointmentNotAvailableException() {
        super("The appointment is not available.");
    }
}
