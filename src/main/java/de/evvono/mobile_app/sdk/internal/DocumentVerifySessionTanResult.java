/*
 * Holds the user action status after a session TAN is verified; the constructor rejects null, so
 * getUserActionStatus never returns null.
 */
package de.evvono.mobile_app.sdk.internal;

import de.evvono.mobile_app.sdk.AssertNotNullArgumentException;
import de.evvono.mobile_app.sdk.domain.UserActionStatus;

public class DocumentVerifySessionTanResult {

    private final UserActionStatus userActionStatus;

    public DocumentVerifySessionTanResult(final UserActionStatus userActionStatus) {
        if (userActionStatus == null) throw new AssertNotNullArgumentException("userActionStatus");

        this.userActionStatus = userActionStatus;
    }

    public UserActionStatus getUserActionStatus() { return userActionStatus; }
}
