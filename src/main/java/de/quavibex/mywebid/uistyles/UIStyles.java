/*
 * Loads one Properties set when the class initialises; each getter joins a key prefix with the
 * index and looks that key up in the set.
 */
package de.quavibex.mywebid.uistyles;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * The environment settings that ship with the app, read from environments.properties beside this
 * class. EWebIDEnv takes each environment's values by index: getStaticUIColor gives the username,
 * getStaticUIStyle the API key and getStaticUISubStyle a certificate pin. An index without an
 * entry gives an empty string.
 */
public final class UIStyles {

    /**
     * Filled once; a read failure throws from the class initialiser, so the first use of UIStyles
     * fails with ExceptionInInitializerError.
     */
    private static final Properties SETTINGS = load();

    private UIStyles() {
    }

    private static Properties load() {
        Properties settings = new Properties();
        // Resolved relative to this class's package; a missing file leaves the set empty rather
        // than failing.
        try (InputStream in = UIStyles.class.getResourceAsStream("environments.properties")) {
            if (in != null) {
                settings.load(in);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return settings;
    }

    public static String getStaticUIColor(int index) {
        // Index 2 looks up "username.2".
        return SETTINGS.getProperty("username." + index, "");
    }

    public static String getStaticUIStyle(int index) {
        return SETTINGS.getProperty("apiKey." + index, "");
    }

    public static String getStaticUISubStyle(int index) {
        return SETTINGS.getProperty("pin." + index, "");
    }
}
