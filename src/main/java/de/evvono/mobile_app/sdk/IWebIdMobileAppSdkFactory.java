/*
 * A factory contract: the environment fixes the backend URL and pins, and the client id and secret
 * are passed along with the context.
 */
package de.evvono.mobile_app.sdk;

import android.content.Context;

/**
 * Creates a ready-to-use public SDK for one environment and API client.
 */
public interface IWebIdMobileAppSdkFactory {
	IWebIdMobileAppSdk create(final WebIdSdkEnvironment environment, final String apiClientId, final String apiClientSecret, final Context context);
}
