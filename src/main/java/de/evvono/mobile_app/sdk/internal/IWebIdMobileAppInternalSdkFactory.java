/*
 * One factory method that takes the environment, credentials and an Android Context and returns
 * the internal SDK.
 */
package de.evvono.mobile_app.sdk.internal;

import android.content.Context;

import de.evvono.mobile_app.sdk.WebIdSdkEnvironment;

/**
 * Creates a ready-to-use internal SDK for one environment and API client.
 */
public interface IWebIdMobileAppInternalSdkFactory {
    IWebIdMobileAppInternalSdk create(final WebIdSdkEnvironment environment, final String username, final String apiKey, final Context context);
}
