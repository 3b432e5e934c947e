/*
 * onCreateView titles the toolbar from the stored action id and wires the button to startPreCheck,
 * which checks the last verify result and either starts the ident-scan plug-in or calls
 * showFallback. The plug-in answers through onActivityResult under IDENTSCAN_REQUESTCODE, and both
 * that answer and showFallback's task end in a navHelper navigation. All state comes from the
 * activity-scoped MainViewModel, so the action id, the SDK and the verify result must be stored
 * there before this screen opens.
 */
package de.quavibex.mywebid.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import de.evvono.ident_scan.plugin.EIdentScanFailReasons;
import de.evvono.ident_scan.plugin.IdentScanPlugin;
import de.evvono.ident_scan.plugin.tasks.SelfIdentSwitchToVideoIdentTask;
import de.evvono.mobile_app.sdk.WebIdMobileAppSdkException;
import de.evvono.mobile_app.sdk.domain.EUserActionIdentState;
import de.evvono.mobile_app.sdk.internal.IdentScanInfo;
import de.evvono.mobile_app.sdk.internal.VerifyActionIdInternalResult;
import de.quavibex.mywebid.AppHelper;
import de.quavibex.mywebid.MainViewModel;
import de.quavibex.mywebid.R;
import de.quavibex.mywebid.SingleClickListener;
import de.quavibex.mywebid.tasksnew.EWebIDEnv;
import de.quavibex.plugin_core.EPluginErrors;
import de.quavibex.plugin_core.PluginResult;

/**
 * Start screen of the precheck. Its button starts the ident-scan plug-in for a PRECHECK_PENDING
 * action. Success leads to the action status, a cancel by the user stays here, and any other
 * outcome switches the action to video ident and leads to the precheck-failed screen, whose button
 * goes on to video ident.
 */
public class StartPreCheckFragment extends Fragment {

    /**
     * Handed to startPlugin and checked first in onActivityResult, so results for any other
     * request of this fragment are ignored.
     */
    private static final int IDENTSCAN_REQUESTCODE = 24681;

    private MainViewModel mainViewModel = null;
    private NavHelper navHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so this is the same MainViewModel instance the activity's other
        // fragments use, and it holds the verify result read later.
        mainViewModel = new ViewModelProvider(getActivity()).get(MainViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created with each view; onActivityResult and showFallback's callback both navigate
        // through it.
        navHelper = new NavHelper(this);
        View fragmentView = inflater.inflate(R.layout.frag_start_pre_check, container, false);

        String actionId = mainViewModel.getRawActionId();
        Toolbar toolbar = fragmentView.findViewById(R.id.toolbarStartPreCheck);
        toolbar.setTitle(getString(R.string.toolbar_action_id, EWebIDEnv.removePrefixFromActionId(actionId)));
        EWebIDEnv env = EWebIDEnv.retrieveEnvFromActionId(actionId);
        // Only non-production environments show their name as subtitle, so a production action
        // gets a title alone.
        if (env != EWebIDEnv.PRODUCTION) {
            toolbar.setSubtitle(env.getName());
        }
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        fragmentView.findViewById(R.id.startPreCheck).setOnClickListener(new SingleClickListener(2000) {
            @Override
            public void performClick(View v) {
                startPreCheck();
            }
        });
        return fragmentView;
    }

    private void startPreCheck() {
        // Leaves with no navigation at all when isSDKPresent answers false.
        if (!AppHelper.isSDKPresent(mainViewModel, true)) {
            return;
        }
        VerifyActionIdInternalResult verifyActionIdInternalResult = mainViewModel.getLastVerifyActionIdInternalResult();
        IdentScanInfo identScanInfo = verifyActionIdInternalResult.getInternalConfiguration().getIdentScanInfo();
        // Any of three cases goes to video ident without trying the scan: no scan info, no license
        // in it, or an ident state other than PRECHECK_PENDING.
        if (identScanInfo == null || identScanInfo.getIdentScanLicense() == null
                || verifyActionIdInternalResult.getUserAction().getUserActionStatus().getIdentState() != EUserActionIdentState.PRECHECK_PENDING) {
            showFallback();
            return;
        }
        try {
            // Passing this fragment and the request code makes the plug-in's result come back to
            // onActivityResult below.
            new IdentScanPlugin().startPlugin(mainViewModel.getWebIdMobileAppInternalSdk(), verifyActionIdInternalResult, this, IDENTSCAN_REQUESTCODE);
        } catch (WebIdMobileAppSdkException e) {
            // The exception is only printed; no navigation follows and the start screen stays.
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != IDENTSCAN_REQUESTCODE) {
            return;
        }
        PluginResult<EIdentScanFailReasons> result = new IdentScanPlugin().getPluginResult(data, resultCode);
        // No error means the scan succeeded, and the action status screen follows.
        if (result.getError() == null) {
            navHelper.navigateFromHere(() -> R.id.action_startPreCheckFragment_to_fragmentActionStatus);
        } else if (result.getError().getGenericResult() != EPluginErrors.CANCELED_BY_USER) {
            showFallback();
        }
    }

    /** Tells the backend to switch to video ident, then shows the fallback screen that leads there. */
    private void showFallback() {
        // Navigation waits for the task's post-execute callback and ignores its switched value, so
        // the fallback screen follows whether or not the switch succeeded.
        new SelfIdentSwitchToVideoIdentTask(mainViewModel.getWebIdMobileAppInternalSdk())
                .setOnPostExecuteCallback(switched -> navHelper.navigateFromHere(() -> R.id.action_startPreCheckFragment_to_precheckFailedFallbackFragment))
                .execute(mainViewModel.getLastVerifyActionIdInternalResult().getUserAction());
    }
}
