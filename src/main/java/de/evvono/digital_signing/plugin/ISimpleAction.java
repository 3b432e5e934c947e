package de.evvono.digital_signing.plugin;

/**
 * simple callback without parameters
 */
public interface ISimpleAction {
    /**
     * Callback that takes no arguments and returns nothing.
     */
    void action();
}
