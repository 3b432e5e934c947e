/*
 * Builds the public SDK for one environment and API client, giving each SDK a fresh set of helper
 * objects.
 */
package de.evvono.mobile_app.sdk.impl;

import android.content.Context;

import de.evvono.mobile_app.sdk.IWebIdMobileAppSdk;
import de.evvono.mobile_app.sdk.IWebIdMobileAppSdkFactory;
import de.evvono.mobile_app.sdk.WebIdSdkEnvironment;
import de.evvono.mobile_app.sdk.internal.impl.AndroidAppIdentifierProvider;
import de.evvono.mobile_app.sdk.internal.impl.WebIdMobileAppApiToSdkDomainConverter;
import de.evvono.mobile_app.sdk.internal.impl.WebIdMobileAppExceptionCreator;

/**
 * Creates the public SDK with the Android app identifier, the default exception creator and
 * converter, the video call factory and the user-action validator.
 */
public final class WebIdMobileAppSdkFactory implements IWebIdMobileAppSdkFactory {

    @Override
    public IWebIdMobileAppSdk create(final WebIdSdkEnvironment environment, final String apiClientId, final String apiClientSecret, final Context context) {
        // Each call creates a new SDK with its own helpers. The identifier provider gets the
        // application context rather than the caller's context, so a passed Activity is not stored
        // by it. A null context throws NullPointerException here.
        return new WebIdMobileAppSdk(environment, apiClientId, apiClientSecret,
                new AndroidAppIdentifierProvider(context.getApplicationContext()),
                new WebIdMobileAppExceptionCreator(),
                new WebIdMobileAppApiToSdkDomainConverter(),
                new VideoCallFactory(),
                new UserActionValidator());
    }
}
