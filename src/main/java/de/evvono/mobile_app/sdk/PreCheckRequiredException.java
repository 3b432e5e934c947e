/*
 * A checked redirect exception; its message ends with the link from the NamedLink, and passing
 * null throws NullPointerException.
 */
package de.evvono.mobile_app.sdk;

import de.evvono.mobile_app.sdk.domain.NamedLink;

/**
 * Thrown by {@link IWebIdMobileAppSdk#verifyActionId(String)} if a precheck is required first.
 * The message names the web entry link where the user can continue.
 */
public class PreCheckRequiredException extends WebIdMobileAppSdkException {

	public PreCheckRequiredException(NamedLink webIdEntryUrl) {
		super("The user action cannot continue in the app, a precheck is required first: " + webIdEntryUrl.getLink());
	}
}
