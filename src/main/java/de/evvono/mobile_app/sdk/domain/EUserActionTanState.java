/*
 * The three constants are declared in order from no TAN to a verified TAN.
 */
package de.evvono.mobile_app.sdk.domain;

/**
 * The state of a TAN of a user action.
 * Each constant's name is the backend's value, which the converter looks up with valueOf.
 */
public enum EUserActionTanState {
    NOT_SET, SET, SET_AND_VERIFIED
}
