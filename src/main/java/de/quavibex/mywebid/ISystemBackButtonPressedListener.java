package de.quavibex.mywebid;

/**
 * A false return leaves the default back-button behaviour to run.
 */
public interface ISystemBackButtonPressedListener {
    /**
     * @return True if the listener is confident that the back press is handled and the default standard behaviour of the back button is not required.
     */
    boolean onBackPressed();
}
