/*
 * Each constant carries a string equal to its own name, and getValue returns that string.
 */
package de.evvono.mobile_app.sdk.internal;

/**
 * The kind of an ID document. getValue() gives the backend's value.
 */
public enum EDocType {
    PASSPORT("PASSPORT"),
    IDENTITY_CARD("IDENTITY_CARD"),
    RESIDENCE_PERMIT("RESIDENCE_PERMIT"),
    DRIVING_LICENSE("DRIVING_LICENSE"),
    UNDEFINED("UNDEFINED");

    /**
     * Kept separately from name(), so renaming a constant leaves the sent value unchanged.
     */
    private final String value;

    EDocType(String value) { this.value = value; }

    public String getValue() { return value; }
}
