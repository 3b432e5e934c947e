/*
 * Two plain constants with no fields or methods.
 */
package de.evvono.mobile_app.sdk.internal;

/**
 * How the first ident TAN is handled. Each constant's name is the backend's value.
 */
public enum EFirstIdentTanMode {
    TAN_VIA_2ND_FACTOR, TAN_SKIPPED
}
