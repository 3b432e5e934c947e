/*
 * Contract for turning a user-action and its video call info into a running call, returning the
 * listener that follows the call's state. VideoCallFactory implements both overloads. It raises
 * CallcenterIsClosedException or VideoCallInfoExpiredException from the call info before it builds
 * its provider.
 */
package de.evvono.mobile_app.sdk.domain.videocall;

import android.app.Activity;

import de.evvono.mobile_app.sdk.CallcenterIsClosedException;
import de.evvono.mobile_app.sdk.IWebIdMobileAppSdk;
import de.evvono.mobile_app.sdk.VideoCallInfoExpiredException;
import de.evvono.mobile_app.sdk.domain.UserActionInfo;
import de.evvono.mobile_app.sdk.domain.VideoCallInfo;

public interface IVideoCallProviderDefault {
    IVideoCallStateListener createCall(final IWebIdMobileAppSdk mobileAppSdk, final Activity context, final UserActionInfo userActionInfo, final VideoCallInfo videoCallInfo)
            throws CallcenterIsClosedException, VideoCallInfoExpiredException;

    /**
     * mute is passed on to the call provider. The four-argument overload in
     * VideoCallFactory passes false.
     */
    IVideoCallStateListener createCall(final IWebIdMobileAppSdk mobileAppSdk, final Activity context, final UserActionInfo userActionInfo, final VideoCallInfo videoCallInfo, final boolean mute)
            throws CallcenterIsClosedException, VideoCallInfoExpiredException;
}
