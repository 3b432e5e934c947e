package de.evvono.digital_signing.plugin;

import android.os.Handler;

import de.evvono.mobile_app.sdk.domain.EUserActionIdentState;
import de.evvono.mobile_app.sdk.domain.EUserActionQesState;
import de.evvono.mobile_app.sdk.domain.UserActionStatus;

/**
 * Contains some helper methods for the Digital Signing Plugin
 */
public class PluginHelper
{
    /**
     * This method delays given action by a given delay
     * @param action Action to be executed
     * @param delay delay in miliseconds
     */
    public static void runDelayed(ISimpleAction action, long delay)
    {
        // A null action schedules nothing.
        if (action == null)
            return;

        Runnable runnable = () -> {
            action.action();
        };

        // new Handler() binds to the Looper of the calling thread, so this must be called from a
        // thread with a Looper. The action then runs on that thread.
        new Handler().postDelayed(runnable, delay);
    }

    /**
     * Checks whether qes is possible with current state
     * @param userActionStatus qes states
     * @return true if qes is possible
     */
    public static boolean isQesPossible(UserActionStatus userActionStatus)
    {
        // Both ident states count only together with a pending QES state. Any other combination,
        // including null states, gives false.
        if ((userActionStatus.getIdentState() == EUserActionIdentState.SUCCESSFUL || userActionStatus.getIdentState() == EUserActionIdentState.AGENT_EDITING) && userActionStatus.getQesState() == EUserActionQesState.PENDING)
            return true;
        else
            return false;
    }
}
