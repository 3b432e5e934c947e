/*
 * Checks that a video call may start and hands it to an AhoyVideoCallStateListener built from a
 * fixed API URL and key. The constructor stores both values after null checks, and neither changes
 * afterwards. The four-argument createCall passes on to the five-argument one with mute set to
 * true. That method checks its arguments, then the expiration date of the call info, and only then
 * builds the listener.
 */
package de.evvono.mobile_app.sdk.impl.ahoy_rtc;

import android.app.Activity;

import de.evvono.mobile_app.sdk.AssertNotNullArgumentException;
import de.evvono.mobile_app.sdk.CallcenterIsClosedException;
import de.evvono.mobile_app.sdk.IWebIdMobileAppSdk;
import de.evvono.mobile_app.sdk.VideoCallInfoExpiredException;
import de.evvono.mobile_app.sdk.domain.UserActionInfo;
import de.evvono.mobile_app.sdk.domain.VideoCallInfo;
import de.evvono.mobile_app.sdk.domain.videocall.IVideoCallProviderDefault;
import de.evvono.mobile_app.sdk.domain.videocall.IVideoCallStateListener;

import java.net.URI;

import org.threeten.bp.OffsetDateTime;

/**
 * Default video call provider.
 */
public final class AhoyVideoCallProvider implements IVideoCallProviderDefault {
    private final URI apiUrl;
    private final String apiKey;

    /**
     * Ahoy Video-Call provider Constructor.
     *
     * @param apiUrl        Absolute url of the url to used for the video call api.
     * @param apiKey        Api key for video call api.
     */
    public AhoyVideoCallProvider(final URI apiUrl, final String apiKey) {
        if (apiUrl == null) throw new AssertNotNullArgumentException("apiUri");
        if (apiKey == null) throw new AssertNotNullArgumentException("apiKey");

        this.apiUrl = apiUrl;
        this.apiKey = apiKey;
    }

    @Override
    public IVideoCallStateListener createCall(
        final IWebIdMobileAppSdk webIdSdk,
        final Activity activity,
        final UserActionInfo userActionInfo,
        final VideoCallInfo videoCallInfo) throws CallcenterIsClosedException, VideoCallInfoExpiredException {
        // The shorter overload always starts the call muted.
        return createCall(webIdSdk, activity, userActionInfo, videoCallInfo, true);
    }

    @Override
    public IVideoCallStateListener createCall(
        final IWebIdMobileAppSdk webIdSdk,
        final Activity activity,
        final UserActionInfo userActionInfo,
        final VideoCallInfo videoCallInfo,
        final boolean mute) throws CallcenterIsClosedException, VideoCallInfoExpiredException{
        if (activity == null) throw new AssertNotNullArgumentException("context");
        if (userActionInfo == null) throw new AssertNotNullArgumentException("userActionInfo");
        if (videoCallInfo == null) throw new AssertNotNullArgumentException("videoCallInfo");
        // A missing expiration date is read as the call center being closed; the exception carries
        // the next opening time from the same info object.
        if (videoCallInfo.getExpirationDate() == null)
            throw new CallcenterIsClosedException(videoCallInfo.getNextCallcenterOpening());

        // isAfter compares instants, so an expiration of 10:00 checked at 10:01 throws, while a
        // check at exactly 10:00 is not after it and passes.
        if (OffsetDateTime.now().isAfter(videoCallInfo.getExpirationDate())) {
            throw new VideoCallInfoExpiredException();
        }
        return new AhoyVideoCallStateListener(webIdSdk, apiUrl, apiKey, activity, userActionInfo, videoCallInfo, mute);
    }
}
