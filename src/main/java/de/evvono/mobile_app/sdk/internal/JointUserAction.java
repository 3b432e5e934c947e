/*
 * Pairs an action id with its user for one member of a joint user action; both are required, and
 * the fields can't be reassigned.
 */
package de.evvono.mobile_app.sdk.internal;

import de.evvono.mobile_app.sdk.AssertNotNullArgumentException;

public final class JointUserAction {
    private final String actionId;
    private final JointUserActionUser user;

    public JointUserAction(final String actionId, final JointUserActionUser user) {
        if (actionId == null) throw new AssertNotNullArgumentException("actionId");
        if (user == null) throw new AssertNotNullArgumentException("user");

        this.actionId = actionId;
        this.user = user;
    }

    public String getActionId() {
        return this.actionId;
    }

    public JointUserActionUser getUser() {
        return this.user;
    }
}
