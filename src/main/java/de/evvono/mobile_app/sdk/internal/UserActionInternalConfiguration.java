/*
 * Immutable bundle of settings for one user action. Only the first-ident TAN mode is required;
 * every other value may be null and is returned exactly as passed.
 */
package de.evvono.mobile_app.sdk.internal;

import de.evvono.mobile_app.sdk.AssertNotNullArgumentException;

public final class UserActionInternalConfiguration {
    private final ECheck eCheck;
    private final EFirstIdentTanMode firstIdentTanMode;
    /**
     * Boxed Boolean, as is digitalSigningEnabled, so null stands for "not given". A caller
     * unboxing it must handle that case first.
     */
    private final Boolean waitUntilConfirmedByAgent;
    private final IdentScanInfo identScanInfo;
    private final Boolean digitalSigningEnabled;
    private final AppointmentInfo appointmentInfo;
    private final EndUserDialog hint;

    public UserActionInternalConfiguration(ECheck eCheck,
                                           EFirstIdentTanMode firstIdentTanMode,
                                           Boolean waitUntilConfirmedByAgent,
                                           IdentScanInfo identScanInfo,
                                           Boolean digitalSigningEnabled,
                                           AppointmentInfo appointmentInfo,
                                           EndUserDialog hint) {
        // This is the sole validation, so a configuration always has a TAN mode. A null eCheck,
        // scan info, appointment info or hint is accepted.
        if (firstIdentTanMode == null) {
            throw new AssertNotNullArgumentException("firstIdentTanMode");
        }
        this.eCheck = eCheck;
        this.firstIdentTanMode = firstIdentTanMode;
        this.waitUntilConfirmedByAgent = waitUntilConfirmedByAgent;
        this.identScanInfo = identScanInfo;
        this.digitalSigningEnabled = digitalSigningEnabled;
        this.appointmentInfo = appointmentInfo;
        this.hint = hint;
    }

    public ECheck getECheck() {
        return eCheck;
    }

    public EFirstIdentTanMode getFirstIdentTanMode() {
        return firstIdentTanMode;
    }

    public Boolean getWaitUntilConfirmedByAgent() {
        return waitUntilConfirmedByAgent;
    }

    public IdentScanInfo getIdentScanInfo() {
        return identScanInfo;
    }

    public AppointmentInfo getAppointmentInfo() {
        return appointmentInfo;
    }

    public Boolean getDigitalSigningEnabled() {
        return digitalSigningEnabled;
    }

    public EndUserDialog getHint() {
        return hint;
    }
}
