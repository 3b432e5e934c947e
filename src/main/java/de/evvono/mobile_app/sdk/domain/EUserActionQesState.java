/*
 * ordinal() and compareTo follow the declaration order, so reordering the constants changes their
 * results.
 */
package de.evvono.mobile_app.sdk.domain;

/**
 * The QES (qualified electronic signature) state of a user action.
 * Each constant's name is the backend's value, which the converter looks up with valueOf.
 */
public enum EUserActionQesState {
    NOT_APPLICABLE, DOCUMENT_MISSING, PENDING, SUCCESSFUL, CANCELED, EXPIRED
}
