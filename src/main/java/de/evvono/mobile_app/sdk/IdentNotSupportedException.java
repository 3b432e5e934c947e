/*
 * A checked redirect exception. Its message joins a fixed text with the link, so a null NamedLink
 * throws NullPointerException while the exception is being built.
 */
package de.evvono.mobile_app.sdk;

import de.evvono.mobile_app.sdk.domain.NamedLink;

/**
 * Thrown by {@link IWebIdMobileAppSdk#verifyActionId(String)} if the ident is not supported in the app.
 * The message names the web entry link where the user can continue.
 */
public class IdentNotSupportedException extends WebIdMobileAppSdkException {

	public IdentNotSupportedException(NamedLink webIdEntryUrl) {
		super("The user action cannot continue in the app, the ident is not supported in the app: " + webIdEntryUrl.getLink());
	}
}
