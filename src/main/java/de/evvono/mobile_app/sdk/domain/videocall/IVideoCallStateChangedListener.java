/*
 * Receives the new state first and the old state second; implementations that touch views must
 * switch to the main thread themselves.
 */
package de.evvono.mobile_app.sdk.domain.videocall;

/**
 * Receives every state change of a video call. It may be called off the main thread.
 */
public interface IVideoCallStateChangedListener {
    void stateChanged(final EVideoCallState currentState, final EVideoCallState oldValue);
}
