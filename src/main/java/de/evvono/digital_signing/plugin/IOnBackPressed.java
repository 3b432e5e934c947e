package de.evvono.digital_signing.plugin;

/**
 * interface which can be implemented by fragments in order to override the back press button action
 */
public interface IOnBackPressed {
    /**
     * Called instead of the activity's default back handling, so the fragment alone decides what
     * back does.
     */
    void onBackPressed();
}
