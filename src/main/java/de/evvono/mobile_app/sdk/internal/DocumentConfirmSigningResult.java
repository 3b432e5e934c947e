/*
 * Holds the result of confirming a document signature: the user action status, whether the action
 * is joint, and the joint actions still open.
 */
package de.evvono.mobile_app.sdk.internal;

import de.evvono.mobile_app.sdk.AssertNotNullArgumentException;
import de.evvono.mobile_app.sdk.domain.UserActionStatus;

import java.util.List;

public final class DocumentConfirmSigningResult {
    private final UserActionStatus userActionStatus;
    /**
     * Boxed and not null-checked, so getJointUserAction can return null, and unboxing it straight
     * into a boolean would throw.
     */
    private final Boolean isJointUserAction;
    private final List<JointUserAction> openJointUserActions;

    public DocumentConfirmSigningResult(
        final UserActionStatus userActionStatus,
        final Boolean isJointUserAction,
        final List<JointUserAction> openJointUserActions) {
        if (userActionStatus == null) throw new AssertNotNullArgumentException("userActionStatus");
        if (openJointUserActions == null) throw new AssertNotNullArgumentException("openJointUserActions");

        this.userActionStatus = userActionStatus;
        this.isJointUserAction = isJointUserAction;
        // The list is kept as passed in, so later changes by the caller show through
        // getOpenJointUserActions.
        this.openJointUserActions = openJointUserActions;
    }

    public UserActionStatus getUserActionStatus() {
        return userActionStatus;
    }
    public Boolean getJointUserAction() {
        return isJointUserAction;
    }
    public List<JointUserAction> getOpenJointUserActions() {
        return openJointUserActions;
    }
}
