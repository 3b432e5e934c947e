/*
 * Four plain constants with no fields or methods.
 */
package de.evvono.mobile_app.sdk.internal;

/**
 * The step a self-ident is at.
 */
public enum ESelfIdentCurrentStep {
    PASS, PORTRAIT, FINISHED, VIDEO_IDENT
}
