/*
 * Wraps the user action status returned after a session TAN is requested; unlike its sibling
 * result types, it accepts a null status.
 */
package de.evvono.mobile_app.sdk.internal;

import de.evvono.mobile_app.sdk.domain.UserActionStatus;

public class DocumentRequestSendSessionTanResult {
    private UserActionStatus userActionStatus;

    public DocumentRequestSendSessionTanResult(UserActionStatus userActionStatus) {
        this.userActionStatus = userActionStatus;
    }

    public UserActionStatus getUserActionStatus() {
        return userActionStatus;
    }
}
