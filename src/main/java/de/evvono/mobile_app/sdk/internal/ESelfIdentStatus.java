/*
 * Nine plain constants with no fields; only name() and ordinal() distinguish them.
 */
package de.evvono.mobile_app.sdk.internal;

/**
 * The outcome of a self-ident step.
 */
public enum ESelfIdentStatus {
    VALID, INVALID_RECOGNITION, INVALID_SELF_IDENT, DOCUMENT_EXPIRED, PAGE_MISSING, PORTRAIT_MISSING, ERROR, FATAL_ERROR, USER_ACTION_EXPIRED
}
