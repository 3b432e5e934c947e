/*
 * Validates video call info and builds an Ahoy-backed call from it. Both createCall overloads end
 * in the five-argument one. That method first rejects null arguments. It then refuses info that
 * has no expiration date or is already past it. Only after that does it build a fresh
 * AhoyVideoCallProvider from the URL and key in the info's properties and hand the call to it.
 */
package de.evvono.mobile_app.sdk.impl;

import android.app.Activity;

import de.evvono.mobile_app.sdk.AssertNotNullArgumentException;
import de.evvono.mobile_app.sdk.CallcenterIsClosedException;
import de.evvono.mobile_app.sdk.IWebIdMobileAppSdk;
import de.evvono.mobile_app.sdk.VideoCallInfoExpiredException;
import de.evvono.mobile_app.sdk.domain.UserActionInfo;
import de.evvono.mobile_app.sdk.domain.VideoCallInfo;
import de.evvono.mobile_app.sdk.domain.videocall.IVideoCallProviderDefault;
import de.evvono.mobile_app.sdk.domain.videocall.IVideoCallStateListener;
import de.evvono.mobile_app.sdk.impl.ahoy_rtc.AhoyVideoCallProvider;

import java.net.URI;

import org.threeten.bp.OffsetDateTime;

/**
 * Creates video calls backed by the Ahoy video call provider.
 */
public final class VideoCallFactory implements IVideoCallProviderDefault {
    /**
     * Keys read from VideoCallInfo.getProperties() to configure the Ahoy provider; a missing entry
     * raises AssertNotNullArgumentException with a name such as "properties.ahoyApiUrl".
     */
    public static final String AHOY_API_URL_MAP_KEY = "ahoyApiUrl";

    public static final String AHOY_API_KEY_MAP_KEY = "ahoyApiKey";

    @Override
    public IVideoCallStateListener createCall(final IWebIdMobileAppSdk mobileAppSdk, final Activity context, final UserActionInfo userActionInfo, final VideoCallInfo videoCallInfo) throws CallcenterIsClosedException, VideoCallInfoExpiredException {
        // Without an explicit flag, the call is created with mute set to false.
        return this.createCall(mobileAppSdk, context, userActionInfo, videoCallInfo, false);
    }

    @Override
    public IVideoCallStateListener createCall(final IWebIdMobileAppSdk mobileAppSdk, final Activity context, final UserActionInfo userActionInfo, final VideoCallInfo videoCallInfo, final boolean mute) throws CallcenterIsClosedException, VideoCallInfoExpiredException {
        if (mobileAppSdk == null) {
            throw new AssertNotNullArgumentException("mobileAppSdk");
        }

        if (context == null) {
            throw new AssertNotNullArgumentException("context");
        }

        if (userActionInfo == null) {
            throw new AssertNotNullArgumentException("userActionInfo");
        }

        if (videoCallInfo == null) {
            throw new AssertNotNullArgumentException("videoCallInfo");
        }

        // check expiration (info was returned but no expiration date could be given)
        if (videoCallInfo.getExpirationDate() == null) {
            // The exception carries the next call center opening from the same info object, so no
            // further backend request is needed to report it.
            throw new CallcenterIsClosedException(videoCallInfo.getNextCallcenterOpening());
        }

        // check expiration (expiration date has reached)
        if (OffsetDateTime.now().isAfter(videoCallInfo.getExpirationDate())) {
            // Expiry is checked against the device clock. If now equals the expiration date
            // exactly, isAfter is false and the call is still created; only a strictly later
            // moment fails.
            throw new VideoCallInfoExpiredException();
        }

        // create Ahoy video call listener
        final AhoyVideoCallProvider ahoyVideoCallProvider = this.createAhoyVideoCallProvider(videoCallInfo);
        // A new provider is built for every call from this info's properties, so the factory
        // itself keeps no state between calls.
        return ahoyVideoCallProvider.createCall(mobileAppSdk, context, userActionInfo, videoCallInfo, mute);
    }

    /**
     * Only the presence of each key is checked here. The values are then cast to String, and the
     * URL is parsed with URI.create, which throws IllegalArgumentException for a malformed string.
     */
    private AhoyVideoCallProvider createAhoyVideoCallProvider(final VideoCallInfo videoCallInfo) {
        if (!videoCallInfo.getProperties().containsKey(AHOY_API_URL_MAP_KEY)) {
            throw new AssertNotNullArgumentException("properties." + AHOY_API_URL_MAP_KEY);
        }

        if (!videoCallInfo.getProperties().containsKey(AHOY_API_KEY_MAP_KEY)) {
            throw new AssertNotNullArgumentException("properties." + AHOY_API_KEY_MAP_KEY);
        }

        return new AhoyVideoCallProvider(
                URI.create((String) videoCallInfo.getProperties().get(AHOY_API_URL_MAP_KEY)),
                (String) videoCallInfo.getProperties().get(AHOY_API_KEY_MAP_KEY));
    }
}
