/*
 * Plugin entry point. startPlugin stages the SDK, user action, ident-scan configuration and a
 * fixed FileProvider authority in the IdentScan holder, then starts the activity for the IDENTSCAN
 * action for a result, from either an Activity or a Fragment. getPluginResult later turns the
 * returned Intent into a PluginResult: success carries the info text, and a failure carries either
 * a plugin-core error or an ident-scan fail reason.
 */
package de.evvono.ident_scan.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import de.evvono.mobile_app.sdk.WebIdMobileAppSdkException;
import de.evvono.mobile_app.sdk.internal.IWebIdMobileAppInternalSdk;
import de.evvono.mobile_app.sdk.internal.IdentScanInfo;
import de.evvono.mobile_app.sdk.internal.VerifyActionIdInternalResult;
import de.quavibex.plugin_core.EPluginErrors;
import de.quavibex.plugin_core.IPluginWebid;
import de.quavibex.plugin_core.PluginErrorResult;
import de.quavibex.plugin_core.PluginResult;

public class IdentScanPlugin implements IPluginWebid  {


    @Override
    public void startPlugin(IWebIdMobileAppInternalSdk sdk, VerifyActionIdInternalResult result, Activity activity, int requestCode)  throws WebIdMobileAppSdkException  {

        IdentScanInfo identScanInfo = result.getInternalConfiguration().getIdentScanInfo();
        // create has to run before the Intent is sent, because IdentScanActivity reads
        // IdentScan.Instance in onCreate. This authority must match a provider whose paths file
        // passes ourFileProviderExists, or the activity fails with WEBID_FILEPROVIDER_INTEGRATION.
        IdentScan.create("de.quavibex.ident_scan.fileprovider", sdk, result.getUserAction(), identScanInfo);

        Intent intent = new Intent();
        // The Intent is resolved by its action alone; if no activity in the app declares this
        // action, startActivityForResult throws ActivityNotFoundException.
        intent.setAction("de.evvono.ident_scan.plugin.IDENTSCAN");
        activity.startActivityForResult(intent, requestCode);


    }

    @Override
    public void startPlugin(IWebIdMobileAppInternalSdk sdk, VerifyActionIdInternalResult result, Fragment fragment, int requestCode)  throws WebIdMobileAppSdkException  {

        // Same staging as the Activity variant; the only difference is that the result is
        // delivered to the fragment.
        IdentScanInfo identScanInfo = result.getInternalConfiguration().getIdentScanInfo();
        IdentScan.create("de.quavibex.ident_scan.fileprovider", sdk, result.getUserAction(), identScanInfo);

        Intent intent = new Intent();
        intent.setAction("de.evvono.ident_scan.plugin.IDENTSCAN");
        fragment.startActivityForResult(intent, requestCode);
    }



    @Override
    public PluginResult<EIdentScanFailReasons> getPluginResult(Intent data, int resultCode) {
        // Android delivers a null Intent when the activity ends without setResult, for example
        // after the process was killed; that and missing extras map to INTERRUPTED.
        if (data == null) {
            return new PluginResult<>(EPluginErrors.INTERRUPTED.getText(), new PluginErrorResult<EIdentScanFailReasons>(EPluginErrors.INTERRUPTED));
        }
        Bundle bundle = data.getExtras();
        if(bundle ==null) {
            return new PluginResult<>(EPluginErrors.INTERRUPTED.getText(), new PluginErrorResult<EIdentScanFailReasons>(EPluginErrors.INTERRUPTED));
        }
        String info = bundle.getString(IdentScan.RESULT_KEY_INFO);

        // RESULT_OK counts as success without reading either error key.
        if (resultCode == Activity.RESULT_OK) {
            return new PluginResult<>(info,null);
        }

        // RESULT_KEY_PLUGIN_ERROR carries a plugin-core error set by IdentScanActivity
        if ( bundle.getInt(RESULT_KEY_PLUGIN_ERROR) != 0) {
            // Checked before the fail reason because IdentScanActivity's plugin-core path writes
            // only the info and this key; in the other order those results would reach the zero
            // check below and throw.
            EPluginErrors pluginError = EPluginErrors.valueOf(bundle.getInt(RESULT_KEY_PLUGIN_ERROR));
            PluginErrorResult<EIdentScanFailReasons> pluginErrorResult = new PluginErrorResult<>(pluginError);
            return new PluginResult<>(info,pluginErrorResult);
        }

        // Bundle.getInt returns 0 for a missing key, so a canceled result with neither code set
        // ends in an unchecked RuntimeException rather than a PluginResult.
        if ( bundle.getInt(IdentScan.RESULT_KEY_FAILREASON) == 0) {
            throw new RuntimeException();
        }

        // valueOf(int) maps the stored number back to the reason that IdentScanActivity wrote with
        // getValue.
        EIdentScanFailReasons failReason = EIdentScanFailReasons.valueOf(bundle.getInt(IdentScan.RESULT_KEY_FAILREASON));
        PluginErrorResult<EIdentScanFailReasons> pluginErrorResult = new PluginErrorResult<>(failReason);
        return new PluginResult<>(info,pluginErrorResult);

    }
}
