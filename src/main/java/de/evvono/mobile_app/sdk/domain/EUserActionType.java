package de.evvono.mobile_app.sdk.domain;

/**
 * The kind of a user action: an identification (CERT) or a signing (SIG).
 * Each constant's name is the backend's value, which the converter looks up with valueOf.
 */
public enum EUserActionType {
    CERT, SIG
}
