package de.evvono.mobile_app.sdk.impl.ahoy_rtc;

import android.app.Activity;

import de.evvono.mobile_app.sdk.IWebIdMobileAppSdk;
import de.evvono.mobile_app.sdk.domain.UserActionInfo;
import de.evvono.mobile_app.sdk.domain.VideoCallInfo;
import de.evvono.mobile_app.sdk.domain.videocall.EVideoCallState;
import de.evvono.mobile_app.sdk.domain.videocall.IHoldTheLineProgressChangedListener;
import de.evvono.mobile_app.sdk.domain.videocall.IVideoCallStateChangedListener;
import de.evvono.mobile_app.sdk.domain.videocall.IVideoCallStateListener;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.webrtc.SurfaceViewRenderer;

/**
 * The video call over the Ahoy API. So far it holds the call's settings, its state and its
 * listeners; it connects no media yet, so starting it ends in FAILED_INIT.
 */
public final class AhoyVideoCallStateListener implements IVideoCallStateListener {
    private final IWebIdMobileAppSdk webIdSdk;
    private final URI apiUrl;
    private final String apiKey;
    private final Activity activity;
    private final UserActionInfo userActionInfo;
    private final VideoCallInfo videoCallInfo;
    private final boolean mute;

    private final List<IVideoCallStateChangedListener> stateChangedListeners = new CopyOnWriteArrayList<>();
    private final List<IHoldTheLineProgressChangedListener> progressChangedListeners = new CopyOnWriteArrayList<>();
    private EVideoCallState state = EVideoCallState.NEW;

    public AhoyVideoCallStateListener(final IWebIdMobileAppSdk webIdSdk, final URI apiUrl, final String apiKey, final Activity activity,
                                      final UserActionInfo userActionInfo, final VideoCallInfo videoCallInfo, final boolean mute) {
        this.webIdSdk = webIdSdk;
        this.apiUrl = apiUrl;
        this.apiKey = apiKey;
        this.activity = activity;
        this.userActionInfo = userActionInfo;
        this.videoCallInfo = videoCallInfo;
        this.mute = mute;
    }

    @Override
    public synchronized EVideoCallState getState() {
        return state;
    }

    @Override
    public void startCall(final SurfaceViewRenderer localVideoView, final SurfaceViewRenderer remoteVideoView) {
        changeState(EVideoCallState.FAILED_INIT);
    }

    @Override
    public void hangUp() {
        changeState(EVideoCallState.HUNG_UP_BY_USER);
    }

    @Override
    public String[] getAvailableCameras() {
        return new String[0];
    }

    @Override
    public void switchCamera() {
        throw new IllegalStateException("No call is running.");
    }

    @Override
    public void setTorchMode(final boolean enabled) {
        throw new IllegalStateException("No call is running.");
    }

    @Override
    public void addStateChangedListener(final IVideoCallStateChangedListener listener) {
        stateChangedListeners.add(listener);
    }

    @Override
    public void removeStateChangedListener(final IVideoCallStateChangedListener listener) {
        stateChangedListeners.remove(listener);
    }

    @Override
    public void addHoldTheLineProgressChangedListener(final IHoldTheLineProgressChangedListener listener) {
        progressChangedListeners.add(listener);
    }

    @Override
    public void removeHoldTheLineProgressChangedListener(final IHoldTheLineProgressChangedListener listener) {
        progressChangedListeners.remove(listener);
    }

    private void changeState(final EVideoCallState newState) {
        final EVideoCallState oldState;
        synchronized (this) {
            oldState = state;
            state = newState;
        }
        for (IVideoCallStateChangedListener listener : stateChangedListeners) {
            listener.stateChanged(newState, oldState);
        }
    }
}
