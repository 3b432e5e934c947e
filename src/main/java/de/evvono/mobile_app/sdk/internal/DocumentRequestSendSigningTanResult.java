/*
 * Carries the user action status and a security code returned when a signing TAN is requested.
 * Only the status is required.
 */
package de.evvono.mobile_app.sdk.internal;

import de.evvono.mobile_app.sdk.AssertNotNullArgumentException;
import de.evvono.mobile_app.sdk.domain.UserActionStatus;

public class DocumentRequestSendSigningTanResult {
    private final UserActionStatus userActionStatus;
    private String securityCode;

    public DocumentRequestSendSigningTanResult(final UserActionStatus userActionStatus, final String securityCode) {
        if (userActionStatus == null) throw new AssertNotNullArgumentException("userActionStatus");

        this.userActionStatus = userActionStatus;
        // The security code is not checked, so a null value reaches getSecurityCode unchanged.
        this.securityCode = securityCode;
    }

    public UserActionStatus getUserActionStatus() {
        return userActionStatus;
    }

    public String getSecurityCode() {
        return securityCode;
    }
}
