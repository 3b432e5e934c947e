/*
 * Builds one internal SDK per call from the environment, the credentials and an Android Context.
 * Every call wires a fresh set of collaborators, so two SDKs never share one. The app identifier
 * provider gets the application context instead of the one passed in, so it never receives a
 * short-lived Activity or Service context.
 */
package de.evvono.mobile_app.sdk.internal.impl;

import android.content.Context;

import de.evvono.mobile_app.sdk.WebIdSdkEnvironment;
import de.evvono.mobile_app.sdk.impl.UserActionValidator;
import de.evvono.mobile_app.sdk.impl.VideoCallFactory;
import de.evvono.mobile_app.sdk.internal.IWebIdMobileAppInternalSdk;
import de.evvono.mobile_app.sdk.internal.IWebIdMobileAppInternalSdkFactory;

/**
 * Creates the internal SDK with the Android app identifier, the default exception creator and
 * converter, the video call factory and the user-action validator. Each SDK gets its own
 * converter, because the converter hands tokens back to the SDK that registered with it.
 */
public final class WebIdMobileAppInternalSdkFactory implements IWebIdMobileAppInternalSdkFactory {

    @Override
    public IWebIdMobileAppInternalSdk create(final WebIdSdkEnvironment environment, final String username, final String apiKey, final Context context) {
        // The constructor takes the three settings first, then the five collaborators in this
        // order. Credentials are passed on unchecked, and a null context fails here with
        // NullPointerException before any SDK exists.
        return new WebIdMobileAppInternalSdk(environment, username, apiKey,
                new AndroidAppIdentifierProvider(context.getApplicationContext()),
                new WebIdMobileAppExceptionCreator(),
                new WebIdMobileAppApiToSdkDomainConverter(),
                new VideoCallFactory(),
                new UserActionValidator());
    }
}
