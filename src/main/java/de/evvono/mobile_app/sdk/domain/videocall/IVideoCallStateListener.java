/*
 * Controls one prepared video call. getState reports the current EVideoCallState, and startCall
 * starts the call on the given local and remote WebRTC renderers. hangUp and the camera and torch
 * methods act on that call. Listeners for state changes and queue progress each have an add method
 * with a matching remove method, which should be used once a listener is no longer needed.
 */
package de.evvono.mobile_app.sdk.domain.videocall;

import de.evvono.mobile_app.sdk.CallcenterIsClosedException;
import de.evvono.mobile_app.sdk.VideoCallInfoExpiredException;

import org.webrtc.SurfaceViewRenderer;

/**
 * A prepared video call. startCall starts it; its state and queue progress reach the registered
 * listeners.
 */
public interface IVideoCallStateListener {
    EVideoCallState getState();

    /**
     * @throws CallcenterIsClosedException   If the call center has closed meanwhile.
     * @throws VideoCallInfoExpiredException If the video call information has expired meanwhile.
     */
    void startCall(final SurfaceViewRenderer localVideoView, final SurfaceViewRenderer remoteVideoView)
            throws CallcenterIsClosedException, VideoCallInfoExpiredException;

    void hangUp();

    /**
     * Names of the cameras the call can use.
     */
    String[] getAvailableCameras();

    void switchCamera();

    /**
     * @throws IllegalStateException If the torch cannot be switched.
     */
    void setTorchMode(final boolean enabled);

    void addStateChangedListener(final IVideoCallStateChangedListener listener);

    void removeStateChangedListener(final IVideoCallStateChangedListener listener);

    void addHoldTheLineProgressChangedListener(final IHoldTheLineProgressChangedListener listener);

    void removeHoldTheLineProgressChangedListener(final IHoldTheLineProgressChangedListener listener);
}
