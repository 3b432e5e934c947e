/*
 * A checked redirect exception whose message adds the NamedLink's link to a fixed text; a null
 * NamedLink throws NullPointerException instead.
 */
package de.evvono.mobile_app.sdk;

import de.evvono.mobile_app.sdk.domain.NamedLink;

/**
 * Thrown by {@link IWebIdMobileAppSdk#verifyActionId(String)} if an eCheck is required first.
 * The message names the web entry link where the user can continue.
 */
public class ECheckRequiredException extends WebIdMobileAppSdkException {

	public ECheckRequiredException(NamedLink webIdEntryUrl) {
		super("The user action cannot continue in the app, an eCheck is required first: " + webIdEntryUrl.getLink());
	}
}
