/*
 * The FAILED_ constants report errors, and IVideoCallStateChangedListener receives these values as
 * the new and old state of each change.
 */
package de.evvono.mobile_app.sdk.domain.videocall;

/**
 * The states of a video call, from NEW through the queue and the call with an agent to its end.
 */
public enum EVideoCallState {
    NEW, IN_QUEUE, MEDIA_STREAM_REMOTE_CREATED, CALL_GET_ANSWERED, IN_CALL_WITH_AGENT, CALL_DISCONNECTED,
    HUNG_UP_BY_USER, HUNG_UP_BY_AGENT,
    FAILED_INIT, FAILED_INTERNAL_ERROR, FAILED_UNKNOWN_ERROR, FAILED_CALL_ADDRESS_NOT_FOUND, FAILED_HOLD_THE_LINE_TIMEOUT_REACHED
}
