/*
 * Immutable holder of a licence string and an AutoIdent flag, stored unchecked.
 */
package de.evvono.mobile_app.sdk.internal;

/**
 * The ident scan settings of a user action: the scanner licence and whether AutoIdent is enabled.
 * Both may be null.
 */
public final class IdentScanInfo {
    private final String identScanLicense;
    private final Boolean autoIdentEnabled;

    public IdentScanInfo(final String identScanLicense, final Boolean autoIdentEnabled) {
        this.identScanLicense = identScanLicense;
        this.autoIdentEnabled = autoIdentEnabled;
    }

    public String getIdentScanLicense() {
        return identScanLicense;
    }

    /**
     * May be null. Boolean.TRUE.equals reads null as disabled without unboxing, whereas an if on
     * the value would throw.
     */
    public Boolean getAutoIdentEnabled() {
        return autoIdentEnabled;
    }
}
