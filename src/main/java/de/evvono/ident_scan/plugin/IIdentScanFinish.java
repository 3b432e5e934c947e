/*
 * Ways an ident-scan screen ends: success, failure given as a scan-specific reason or as a
 * plugin-core error, or ending by the user.
 */
package de.evvono.ident_scan.plugin;

import de.quavibex.plugin_core.EPluginErrors;

public interface IIdentScanFinish{
    void finishWithSuccess(String info);
    void finishWithFailure(String info, EIdentScanFailReasons reason);
    void finishWithFailure(String info, EPluginErrors error);
    void finishByUser(String info, boolean askUserConfirm);
}
