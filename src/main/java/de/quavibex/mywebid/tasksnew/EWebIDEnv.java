package de.quavibex.mywebid.tasksnew;

import android.text.TextUtils;

import de.quavibex.mywebid.uistyles.UIStyles;

import java.net.URI;

/**
 * Definitions of the available environments
 */
public enum EWebIDEnv {
    /**
     * Order matters: every lookup returns the first constant whose prefix, or host and port,
     * matches. The second, third and trailing arguments fill username, apiKey and shaPins in that
     * order.
     */
    STAGING(URI.create("https://test.ident-vendor.example/"), UIStyles.getStaticUIColor(0), UIStyles.getStaticUIStyle(0), "#1*", "Staging", UIStyles.getStaticUISubStyle(0)),
    LOCAL(URI.create("https://devhost.example/"), UIStyles.getStaticUIColor(1), UIStyles.getStaticUIStyle(1), "#2*", "Local", UIStyles.getStaticUISubStyle(1)),
    RELEASE(URI.create("https://release.ident-vendor.example/"), UIStyles.getStaticUIColor(2), UIStyles.getStaticUIStyle(2), "#3*", "Release-Test", UIStyles.getStaticUISubStyle(2)),
    /**
     * Has the same host as RELEASE. Only the port 41443 separates them in retrieveEnvFromUri.
     */
    RELEASE_41443(URI.create("https://release.ident-vendor.example:41443/"), UIStyles.getStaticUIColor(2), UIStyles.getStaticUIStyle(2), "#4*", "Release 41443", UIStyles.getStaticUISubStyle(2)),
    /**
     * With a null prefix, prefix lookups never select PRODUCTION directly; it is only the
     * fallback. It and PROD_CERTTEST pass two pins each, the others one.
     */
    PRODUCTION(URI.create("https://prod-endpoint.example/"), UIStyles.getStaticUIColor(3), UIStyles.getStaticUIStyle(3), null, "" , UIStyles.getStaticUISubStyle(3), UIStyles.getStaticUISubStyle(4)),
    /**
     * getPort gives 10443 here but -1 for PRODUCTION, whose URI has no explicit port.
     */
    PROD_CERTTEST(URI.create("https://prod-endpoint.example:10443"), UIStyles.getStaticUIColor(3), UIStyles.getStaticUIStyle(3), "#5*", "Cert Test", UIStyles.getStaticUISubStyle(3), UIStyles.getStaticUISubStyle(4));

    /**
     * The length of a real ActionId
     */
    private static final int WEBID_REAL_ACTION_ID_LENGTH = 9;

    /**
     * The base uri of the backend environment
     */
    private final URI uri;

    /**
     * The username belonging to the environment
     */
    private final String username;

    /**
     * The api key belonging to this environment
     */
    private final String apiKey;

    /**
     * The prefix all action ids have in this environment
     */
    private final String actionIdPrefix;

    /**
     * The environment name that is displayed
     */
    private final String name;

    /**
     * The SHA Pins for CertPinning
     */
    private final String[] shaPins;

    /**
     * Environment definition constructor
     * @param uri The base uri of the backend service
     * @param username The corresponding username
     * @param apiKey The corresponding api key
     * @param actionIDPrefix The corresponding actionId prefix
     */
    EWebIDEnv(URI uri, String username, String apiKey, String actionIDPrefix, String title, String... shaPins) {
        this.uri = uri;
        this.username = username;
        this.apiKey = apiKey;
        this.actionIdPrefix = actionIDPrefix;
        this.name = title;
        this.shaPins = shaPins;
    }

    public URI getUri() {
        return uri;
    }

    public String[] getShaPins() {
        return shaPins;
    }

    public String getUsername() {
        return username;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getActionIdPrefix() {
        return actionIdPrefix;
    }

    public String getName() {
        return name;
    }

    /**
     * Retrieve the environment for the ActionId
     * @param actionId The actionId we want the environment for
     * @return The environment matching the ActionId, PRODUCTION if no match
     */
    public static EWebIDEnv retrieveEnvFromActionId(String actionId) {
        for (EWebIDEnv env : values()) {
            // Matches the raw id including its prefix, e.g. "#1*123456789" yields STAGING.
            if (env.getActionIdPrefix() != null && actionId.startsWith(env.getActionIdPrefix()))
                return env;
        }
        return PRODUCTION;
    }

    /**
     * Retrieve the environment for the backend url
     * @param backendUrl The url of the backend we want the environment for
     * @return The environment matching the backend url, PRODUCTION if no match
     */
    public static EWebIDEnv retrieveEnvFromUri(URI backendUrl) {
        for (EWebIDEnv env : values()) {
            // The host is compared case-insensitively and the port exactly. A URL with an explicit
            // :443 therefore does not match a constant written without a port, because getPort
            // returns -1 there.
            if (env.getUri() != null && backendUrl.getHost().toLowerCase().equals(env.getUri().getHost().toLowerCase())
                                        && backendUrl.getPort() == env.getUri().getPort()   )
                return env;
        }
        return PRODUCTION;
    }

    /**
     * Return the normalized version if the action id
     * @param actionId The action id to work on
     * @return The normalized action id
     */
    public static String normalizeActionId(String actionId) {
        // The prefix must go first, because the en dash and space removal does not touch '#' or
        // '*'. Example: "#1* 123 456–789" becomes "123456789".
        return removePrefixFromActionId(actionId).replace("–", "").replace(" ", "");
    }

    /**
     * Remove a defined prefix from the ActionId
     * @param actionId The ActionId to work on
     * @return The actionId without a leading prefix. If no prefix present, returns the unchanged ActionId
     */
    public static String removePrefixFromActionId(String actionId) {
        for (EWebIDEnv env : values()) {
            if (env.getActionIdPrefix() != null && actionId.startsWith(env.getActionIdPrefix())) {
                // Only the first matching prefix is removed.
                actionId = actionId.substring(env.actionIdPrefix.length());
                break;
            }
        }
        return actionId;
    }

    /**
     * Validate the ActionID - only digits and only valid length
     * @param actionId The ActionId to check
     * @return true if valid, otherwise false
     */
    public static boolean isValidActionId(String actionId) {
        actionId = normalizeActionId(actionId);
        // After normalization the id must be exactly nine digits. An empty string passes
        // isDigitsOnly but fails the length check.
        return (TextUtils.isDigitsOnly(actionId) && actionId.length() == WEBID_REAL_ACTION_ID_LENGTH);
    }
}
