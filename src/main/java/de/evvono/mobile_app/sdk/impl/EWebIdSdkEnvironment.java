/*
 * Maps each backend environment to the base URI of its service; only a production environment is
 * defined here.
 */
package de.evvono.mobile_app.sdk.impl;

import java.net.URI;

/**
 * Known backend environments.
 */
public enum EWebIdSdkEnvironment {
    PRODUCTION(URI.create("https://prod-endpoint.example/"));

    private final URI uri;

    EWebIdSdkEnvironment(final URI uri) {
        this.uri = uri;
    }

    public URI getUri() {
        return uri;
    }
}
