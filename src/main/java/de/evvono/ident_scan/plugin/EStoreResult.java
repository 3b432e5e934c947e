/*
 * Lists the outcomes a store call reports to its completion callback; each constant can carry a
 * free-text detail string.
 */
package de.evvono.ident_scan.plugin;

public enum EStoreResult {
    SUCCESS,
    SUCCESS_AND_FINISH,
    FAILURE_DECISION,
    FAILURE_CANCELED,
    FAILURE_RETRY,
    FAILURE_TECHNICAL,
    FAILURE_USERACTION_NOTFOUND,
    FAILURE_API,
    FAILURE_NOT_ALLOWED,
    FAILURE_IMAGESIZE,
    FAILURE_SESSION_EXPIRED,
    FAILURE_NOMORE_TRIES,
    FAILURE_RETRY_VIA_GETSTATUS,
    FAILURE_ACCESS_DENIED,
    FAILURE_MISSING_RECOGNIZED_DOCUMENT

    ;

    private String additionalInfo = "";

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    /**
     * Stores the text on the enum constant itself, which is a single shared instance, so the text
     * stays until the next call and every holder of that constant sees it; returns the constant
     * for chaining.
     */
    public EStoreResult additionalInfo(String additionalInfo) {
        this.additionalInfo = additionalInfo;
        return this;
    }
}
