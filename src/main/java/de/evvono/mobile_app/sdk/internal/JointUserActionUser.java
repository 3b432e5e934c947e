/*
 * Immutable first and last name, both stored unchecked and returned as given.
 */
package de.evvono.mobile_app.sdk.internal;

/**
 * The user of a joint user action.
 */
public final class JointUserActionUser {
    private final String firstname;
    private final String lastname;

    /**
     * First name comes first. Both are Strings, so a swap compiles.
     */
    public JointUserActionUser(final String firstname, final String lastname) {
        this.firstname = firstname;
        this.lastname = lastname;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }
}
