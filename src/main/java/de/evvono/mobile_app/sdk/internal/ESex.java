/*
 * Two constants, each storing a string equal to its name and returned by getValue.
 */
package de.evvono.mobile_app.sdk.internal;

/**
 * The sex as read from an ID document. getValue() gives the backend's value.
 */
public enum ESex {
    MALE("MALE"),
    FEMALE("FEMALE");

    private final String value;

    ESex(String value) { this.value = value; }

    public String getValue() { return value; }
}
