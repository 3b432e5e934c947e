/*
 * One of the checked exceptions that send the user to the web. The link is read in the
 * constructor, so a null NamedLink throws NullPointerException.
 */
package de.evvono.mobile_app.sdk;

import de.evvono.mobile_app.sdk.domain.NamedLink;

/**
 * Thrown by {@link IWebIdMobileAppSdk#verifyActionId(String)} if the ident must be done by AutoIdent.
 * The message names the web entry link where the user can continue.
 */
public class AutoIdentRequiredException extends WebIdMobileAppSdkException {

	public AutoIdentRequiredException(NamedLink webIdEntryUrl) {
		super("The user action cannot continue in the app, the ident must be done by AutoIdent: " + webIdEntryUrl.getLink());
	}
}
