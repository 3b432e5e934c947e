/*
 * Holds the backend URI and its pins as passed. Calling it with only a URI gives an empty pin
 * array, and the array is stored and returned without copying.
 */
package de.evvono.mobile_app.sdk;

import java.net.URI;

/**
 * The backend the SDK talks to: its base URL and the certificate pins ("sha256/..." or "sha1/...")
 * its host must match.
 */
public final class WebIdSdkEnvironment {
	private final URI url;
	private final String[] pinningShaKeys;

	public WebIdSdkEnvironment(final URI url, final String... pinningShaKeys) {
		this.url = url;
		this.pinningShaKeys = pinningShaKeys;
	}

	public URI getUrl() {
		return url;
	}

	public String[] getPinningShaKeys() {
		return pinningShaKeys;
	}
}
