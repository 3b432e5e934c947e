/*
 * valueOf matches names exactly and is case-sensitive, so a lower-case or unknown state from the
 * backend throws IllegalArgumentException.
 */
package de.evvono.mobile_app.sdk.domain;

/**
 * The ident state of a user action.
 * Each constant's name is the backend's value, which the converter looks up with valueOf.
 */
public enum EUserActionIdentState {
    TAN_PENDING, VIDEOCALL_PENDING, AGENT_EDITING, SUCCESSFUL, UNSUCCESSFUL, CANCELED, EXPIRED,
    ECHECK_PENDING, PRECHECK_PENDING, AUTO_IDENT_PENDING, EID_PENDING_AUTHADA, LEGAL_TERMS_CONFIRMATION_REQUIRED, NOT_SUPPORTED
}
