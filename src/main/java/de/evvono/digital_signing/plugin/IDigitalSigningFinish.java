package de.evvono.digital_signing.plugin;

import de.quavibex.plugin_core.EPluginErrors;

/**
 * interface for receiving the results of the activity in the specific states
 */
public interface IDigitalSigningFinish {
    /**
     * handles the success result
     * @param info
     */
    void finishWithSuccess(String info);

    /**
     * handles the result of a failure, when an enum of this plugin is available as a reason
     * @param info - some more information as distinct to the enum reason
     * @param failReason - the enum reason
     */
    void finishWithFailure(String info, EDigitalSigningFailReasons failReason);

    /**
     * handles the result of a failure, when the reason is a global plugin error
     * @param info - some more information as distinct to the enum reason
     * @param error - the enum reason
     */
    void finishWithFailure(String info, EPluginErrors error);

    /**
     * handles the result of a cancel action by the user
     * @param info - some more information as distinct to the enum reason
     * @param hasOrCanAskUser - true if cancel action can ask the user, false prevents this
     */
    void finishByUser(String info, boolean hasOrCanAskUser);
}
