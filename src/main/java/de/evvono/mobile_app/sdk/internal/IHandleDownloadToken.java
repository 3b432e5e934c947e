/*
 * Callback that receives a download token; the converter takes one through
 * registerDownloadTokenHandler.
 */
package de.evvono.mobile_app.sdk.internal;

public interface IHandleDownloadToken {
    void set(final String downloadToken);
}
