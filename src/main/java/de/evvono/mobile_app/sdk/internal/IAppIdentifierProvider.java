/*
 * One method that returns an AppIdentifier; each implementation decides how to build it.
 */
package de.evvono.mobile_app.sdk.internal;

/**
 * Provides the identification of this app that every request carries.
 */
public interface IAppIdentifierProvider {
    AppIdentifier getAppIdentifier();
}
