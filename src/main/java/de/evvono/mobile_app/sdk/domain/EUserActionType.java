/*
 * A type name this enum does not contain cannot be represented, and valueOf throws for it.
 */
package de.evvono.mobile_app.sdk.domain;

/**
 * The kind of a user action: an identification alone (IDENT), one for a certificate (CERT) or a signing (SIG).
 * Each constant's name is the backend's value, which the converter looks up with valueOf.
 */
public enum EUserActionType {
    IDENT, CERT, SIG
}
