/*
 * Two plain constants, gathered as a set in ECheck.
 */
package de.evvono.mobile_app.sdk.internal;

/**
 * The ways a TAN can be sent. Each constant's name is the backend's value.
 */
public enum ETanSendOption {
    SMS, EMAIL
}
