/*
 * Reads and writes the app's rating flag in a private SharedPreferences file. Each getInstance
 * call creates a new wrapper, but all wrappers use the same named file, so a value written through
 * one is read by the others.
 */
package de.quavibex.mywebid;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's persistent settings, kept in its private shared preferences.
 */
public class AppPreferences {
  private static final String PREFERENCES_NAME = "app_preferences";
  private static final String KEY_APP_RATE = "app_rate";

  private final SharedPreferences preferences;

  private AppPreferences(Context context) {
    preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
  }

  public static AppPreferences getInstance(Context context) {
    return new AppPreferences(context);
  }

  /**
   * True until the user rated the app or declined rating it.
   */
  public boolean getAppRate() {
    // A missing key reads as true, so a fresh install asks for a rating.
    return preferences.getBoolean(KEY_APP_RATE, true);
  }

  public void setAppRate(boolean appRate) {
    // apply() makes the value readable at once and writes it to disk in the background without
    // blocking the caller.
    preferences.edit().putBoolean(KEY_APP_RATE, appRate).apply();
  }
}
