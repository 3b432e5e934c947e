/*
 * Lists four document download policies, each paired with a string that matches its constant name.
 */
package de.evvono.mobile_app.sdk.internal;

public enum EDownloadPolicy {
    NOT_ALLOWED("NOT_ALLOWED"),
    ALLOWED("ALLOWED"),
    REQUIRED("REQUIRED"),
    REQUIRED_BEFORE_LEGAL_NOTICES("REQUIRED_BEFORE_LEGAL_NOTICES");

    private String value;

    EDownloadPolicy(String value) { this.value = value; }

    public String getValue() { return value; }
}
