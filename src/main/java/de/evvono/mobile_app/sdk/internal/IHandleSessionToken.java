/*
 * Holds one abstract method, so a lambda can implement it.
 */
package de.evvono.mobile_app.sdk.internal;

/**
 * Callback that receives a session token. It is registered through registerSessionTokenHandler.
 */
public interface IHandleSessionToken {
    void set(final String sessionToken);
}
