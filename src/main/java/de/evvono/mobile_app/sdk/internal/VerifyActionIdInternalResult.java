/*
 * Extends the public verification result with the internal configuration. The user action and its
 * configuration are taken from an existing result, and the internal configuration is added next to
 * them.
 */
package de.evvono.mobile_app.sdk.internal;

import de.evvono.mobile_app.sdk.AssertNotNullArgumentException;
import de.evvono.mobile_app.sdk.domain.VerifyActionIdResult;

/**
 * The public verification result together with the user action's internal configuration.
 */
public final class VerifyActionIdInternalResult extends VerifyActionIdResult {
    private final UserActionInternalConfiguration internalConfiguration;

    public VerifyActionIdInternalResult(final VerifyActionIdResult verifyActionIdResult, final UserActionInternalConfiguration internalConfiguration) {
        // super must run first, so the argument is read before any check. A null
        // verifyActionIdResult throws NullPointerException here instead of the not-null exception
        // used for internalConfiguration.
        super(verifyActionIdResult.getUserAction(), verifyActionIdResult.getUserActionConfiguration());
        if (internalConfiguration == null) throw new AssertNotNullArgumentException("internalConfiguration");

        this.internalConfiguration = internalConfiguration;
    }

    public UserActionInternalConfiguration getInternalConfiguration() {
        return internalConfiguration;
    }
}
