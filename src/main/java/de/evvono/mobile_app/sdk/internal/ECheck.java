/*
 * Immutable holder of the TAN send options and two masked contact strings, stored as given.
 */
package de.evvono.mobile_app.sdk.internal;

import java.util.Set;

/**
 * The eCheck of a user action: the ways a TAN can be sent and the masked addresses it goes to.
 */
public final class ECheck {
    private final Set<ETanSendOption> tanSendOption;
    private final String userEmailAddressMasked;
    private final String userMobilePhoneMasked;

    /**
     * The set is stored by reference, so later changes the caller makes to it show through
     * getTanSendOption. None of the three values is checked for null.
     */
    public ECheck(final Set<ETanSendOption> tanSendOption, final String userEmailAddressMasked, final String userMobilePhoneMasked) {
        this.tanSendOption = tanSendOption;
        this.userEmailAddressMasked = userEmailAddressMasked;
        this.userMobilePhoneMasked = userMobilePhoneMasked;
    }

    public Set<ETanSendOption> getTanSendOption() {
        return tanSendOption;
    }

    public String getUserEmailAddressMasked() {
        return userEmailAddressMasked;
    }

    public String getUserMobilePhoneMasked() {
        return userMobilePhoneMasked;
    }
}
