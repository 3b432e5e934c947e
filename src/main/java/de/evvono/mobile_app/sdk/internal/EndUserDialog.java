/*
 * Immutable title and message pair, both stored unchecked and returned as given; either may be
 * null.
 */
package de.evvono.mobile_app.sdk.internal;

/**
 * A localized dialog from the backend to be shown to the end user.
 */
public final class EndUserDialog {
    private final String localizedTitle;
    private final String localizedMessage;

    /**
     * Title comes first. Both arguments are Strings, so swapping them is not caught.
     */
    public EndUserDialog(final String localizedTitle, final String localizedMessage) {
        this.localizedTitle = localizedTitle;
        this.localizedMessage = localizedMessage;
    }

    public String getLocalizedTitle() {
        return localizedTitle;
    }

    public String getLocalizedMessage() {
        return localizedMessage;
    }
}
