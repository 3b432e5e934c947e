package de.evvono.mobile_app.sdk;

/**
 * An exception that is thrown if the TAN could not be delivered.
 */
public class TanDeliveryException extends WebIdMobileAppSdkException {

	public TanDeliveryException() {
		this("TAN delivery failed.");
	}

	/**
	 * Package-private, so only code in this package can set a custom message.
	 */
	TanDeliveryException(String message) {
		super(message);
	}
}
