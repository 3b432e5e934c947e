/*
 * Each constant stores a string equal to its name, so getValue and name() agree. Renaming a
 * constant alone keeps its backend value.
 */
package de.evvono.mobile_app.sdk.internal;

/**
 * The kind of a self-ident image. getValue() gives the backend's value.
 */
public enum EImageType {
    PASS_FRONT("PASS_FRONT"),
    PASS_BACK("PASS_BACK"),
    PASS_PORTRAIT("PASS_PORTRAIT"),
    PORTRAIT("PORTRAIT"),
    LIVENESS("LIVENESS"),
    LIVENESS_ANGLE("LIVENESS_ANGLE");

    private final String value;

    EImageType(String value) { this.value = value; }

    public String getValue() { return value; }
}
