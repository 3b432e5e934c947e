/*
 * A backend value other than these three names makes valueOf throw IllegalArgumentException.
 */
package de.evvono.mobile_app.sdk.domain;

/**
 * The state of the precheck before an ident.
 * Each constant's name is the backend's value, which the converter looks up with valueOf.
 */
public enum EIdentPrecheckState {
    PENDING, SUCCESSFUL, UNSUCCESSFUL
}
