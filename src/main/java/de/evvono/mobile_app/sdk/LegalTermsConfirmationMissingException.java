/*
 * A checked redirect exception whose message ends with the NamedLink's link. Because the link is
 * read during construction, a null NamedLink throws NullPointerException instead.
 */
package de.evvono.mobile_app.sdk;

import de.evvono.mobile_app.sdk.domain.NamedLink;

/**
 * Thrown by {@link IWebIdMobileAppSdk#verifyActionId(String)} if the legal terms must be confirmed first.
 * The message names the web entry link where the user can continue.
 */
public class LegalTermsConfirmationMissingException extends WebIdMobileAppSdkException {

	public LegalTermsConfirmationMissingException(NamedLink webIdEntryUrl) {
		super("The user action cannot continue in the app, the legal terms must be confirmed first: " + webIdEntryUrl.getLink());
	}
}
