/*
 * The message is the dialog's localized message, read once in the constructor; callers use
 * getDialog to show the whole dialog.
 */
package de.evvono.mobile_app.sdk;

import de.evvono.mobile_app.sdk.internal.EndUserDialog;

/**
 * This exception carries a dialog from the backend that is to be shown to the end user.
 */
public class EndUserException extends WebIdMobileAppSdkException {

	private final EndUserDialog dialog;

	public EndUserException(EndUserDialog dialog) {
		super(dialog.getLocalizedMessage());
		this.dialog = dialog;
	}

	public EndUserDialog getDialog() {
		return dialog;
	}
}
