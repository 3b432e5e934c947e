package de.evvono.mobile_app.sdk;

import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * This exception is thrown if SSL certificate pinning has failed.
 */
public class CertificatePinningFailedException extends SSLPeerUnverifiedException {
	/**
	 * As an SSLPeerUnverifiedException, this is also an IOException for any catch clause.
	 */
	public CertificatePinningFailedException(String message) {
		super(message);
	}
}
