/*
 * A checked redirect exception that builds its message from a fixed text and the link; a null
 * NamedLink throws NullPointerException in the constructor.
 */
package de.evvono.mobile_app.sdk;

import de.evvono.mobile_app.sdk.domain.NamedLink;

/**
 * Thrown by {@link IWebIdMobileAppSdk#verifyActionId(String)} if the ident must be done by eID.
 * The message names the web entry link where the user can continue.
 */
public class EidIdentRequiredException extends WebIdMobileAppSdkException {

	public EidIdentRequiredException(NamedLink webIdEntryUrl) {
		super("The user action cannot continue in the app, the ident must be done by eID: " + webIdEntryUrl.getLink());
	}
}
