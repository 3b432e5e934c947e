/*
 * Lets the user start an automatic identity scan through a plugin, then turns the plugin's result
 * into a navigation step or a dialog. onCreate takes the activity-scoped MainViewModel, and
 * onCreateView reads it to build the toolbar, checks connectivity, registers a lost-network
 * callback and initialises PluginMessageHelper. A click on the start button runs
 * startIdentScanIntent, which checks the SDK and the stored verify result before launching the
 * plugin with a fixed request code. onActivityResult decodes the plugin's answer and hands it to
 * the success path or to one of two failure handlers. Every navigation goes through helpers that
 * swallow navigation exceptions, so late or repeated navigations are ignored.
 */
package de.quavibex.mywebid.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import de.evvono.ident_scan.plugin.EIdentScanFailReasons;
import de.evvono.ident_scan.plugin.IdentScanPlugin;
import de.evvono.mobile_app.sdk.WebIdMobileAppSdkException;
import de.evvono.mobile_app.sdk.domain.ETrackingEvent;
import de.evvono.mobile_app.sdk.domain.EUserActionIdentState;
import de.evvono.mobile_app.sdk.domain.UserActionInfo;
import de.evvono.mobile_app.sdk.internal.IWebIdMobileAppInternalSdk;
import de.evvono.mobile_app.sdk.internal.VerifyActionIdInternalResult;
import de.quavibex.mywebid.AppHelper;
import de.quavibex.mywebid.MainViewModel;
import de.quavibex.mywebid.PluginMessageHelper;
import de.quavibex.mywebid.R;
import de.quavibex.mywebid.tasksnew.EWebIDEnv;
import de.quavibex.plugin_core.EPluginErrors;
import de.quavibex.plugin_core.IPluginWebid;
import de.quavibex.plugin_core.PluginErrorResult;
import de.quavibex.plugin_core.PluginResult;

/**
 * Acts as its own click listener, and onClick dispatches by view id, so only the start button
 * triggers the scan.
 */
public class StartAutoIdentFragment extends Fragment implements View.OnClickListener {

    private static final String LOGTAG = "autoident";

    private Toolbar toolbar;

    /**
     * Taken from the activity's ViewModelProvider, so it holds state written by other screens,
     * such as the raw action id, the last verify result and the SDK; it must be set before
     * onCreateView reads it.
     */
    private MainViewModel mainViewModel = null;

    private Button buttonStartAutoIdent;
    private Button mButtonPreCheck;

    //for the AutoIdent Plugin

    private static final String IDENTSCAN_ACTION = "de.evvono.ident_scan.plugin.IDENTSCAN";
    /**
     * Passed to startPlugin and matched in onActivityResult; results carrying any other request
     * code are ignored here.
     */
    private static final int IDENTSCAN_REQUESTCODE = 24680;
    private static final String FILEPROVIDER = "de.quavibex.mywebid.fileprovider";

    private ConnectivityManager connectivityManager;

    /**
     * Created anew in each onCreateView and unregistered in onDestroyView, pairing registration
     * with the view's lifetime.
     */
    private ConnectivityManager.NetworkCallback networkCallback;

    public StartAutoIdentFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onOptionsItemSelected is called for the imprint menu item.
        setHasOptionsMenu(true);
        mainViewModel = new ViewModelProvider(getActivity()).get(MainViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.frag_start_auto_ident, container, false);

        /* Start AutoIdent Button */
        buttonStartAutoIdent = fragmentView.findViewById(R.id.startAutoIdent);
        buttonStartAutoIdent.setOnClickListener(this);

        String actionId = mainViewModel.getRawActionId();
        // The shortened id appears only in the title; the full id is still needed below to detect
        // the environment.
        String shortActionId = EWebIDEnv.removePrefixFromActionId(actionId);

        /* Toolbar configuration. */

        toolbar = fragmentView.findViewById(R.id.toolbarStartAutoIdent);
        toolbar.setTitle(getString(R.string.toolbar_action_id, shortActionId));

        EWebIDEnv env = EWebIDEnv.retrieveEnvFromActionId(actionId);
        // Production shows no subtitle; every other environment shows its name under the title.
        if (env != EWebIDEnv.PRODUCTION) {
            toolbar.setSubtitle(env.getName());
        }
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        //check for network and listen  for continuously network connection
        connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // When offline at creation, the screen jumps straight to the no-connection screen; the
        // callback below is still registered to catch later losses.
        if (!isConnectedToNetwork(connectivityManager)) {
            navigateFromHere(R.id.action_startAutoIdentFragment_to_noConnectionFragment);
        }
        registerConnectionLost(connectivityManager);

        // The helper gets navigateUpAction as a callback, which lets it leave this screen.
        PluginMessageHelper.init(getActivity(), AppHelper.getWebIdEntry(mainViewModel), this::navigateUpAction);

        if (mainViewModel != null) {
            // Fires on every view creation, including when the user returns to this screen.
            mainViewModel.fireTrackEvent(ETrackingEvent.SHOW_AUTOIDENT_SCREEN, "");
        }
        return fragmentView;
    }

    private void registerConnectionLost(ConnectivityManager connectivityManager){
        // The request uses the builder's default capabilities, so onLost fires for any network
        // that matches them.
        NetworkRequest.Builder builder = new NetworkRequest.Builder();

        if (connectivityManager != null) {
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onLost(Network network) {
                    // This runs on the connectivity thread, so the navigation is posted to the main
                    // thread. It may run after the fragment has already moved on. navigateFromHere
                    // ignores the failed navigation in that case.
                    new Handler(Looper.getMainLooper()).post(() -> navigateFromHere(R.id.action_startAutoIdentFragment_to_noConnectionFragment));
                }
            };
            connectivityManager.registerNetworkCallback(builder.build(), networkCallback);
        }
    }

    private boolean isConnectedToNetwork(ConnectivityManager connectivityManager) {
        NetworkInfo networkInfo = null;
        if (connectivityManager != null) {
            networkInfo = connectivityManager.getActiveNetworkInfo();
        }
        // A network that is still connecting counts as connected; no active network yields null
        // and therefore false.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    @Override
    public void onDestroyView() {
        if (connectivityManager != null) {
            // Stops further onLost calls once the view is gone; a navigation already posted may
            // still run and is absorbed by navigateFromHere.
            connectivityManager.unregisterNetworkCallback(networkCallback);
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.startAutoIdent) {
            startIdentScanIntent();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the imprint item is handled here; every other item goes to the superclass.
        switch (item.getItemId()) {
            case R.id.menu_imprint:
                navigateFromHere(R.id.action_startAutoIdentFragment_to_fragmentImprint);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * IllegalArgumentException covers an action that is invalid from the current destination, for
     * example after the screen has already been left; IllegalStateException covers a missing
     * NavController. Both are ignored.
     */
    private void navigateFromHere(int actionId) {
        try {
            NavHostFragment.findNavController(this).navigate(actionId);
        } catch (IllegalArgumentException | IllegalStateException e) {
            // navigation not possible from the current state
        }
    }

    /**
     * Public so it can be handed to PluginMessageHelper.init as a method reference.
     */
    public void navigateUpAction() {
        navigateUp();
    }

    private void navigateUp() {
        try {
            NavHostFragment.findNavController(this).navigateUp();
        } catch (IllegalArgumentException | IllegalStateException e) {
            // navigation not possible from the current state
        }
    }

    private void startIdentScanIntent() {

        boolean sdkIsPresent = AppHelper.isSDKPresent(mainViewModel, true);
        // Returns without any feedback of its own when the SDK check fails.
        if (!sdkIsPresent) {
            return;
        }

        // Precondition: a verify result must already be stored in the view model by an earlier
        // step.
        VerifyActionIdInternalResult verifyActionIdInternalResult = mainViewModel.getLastVerifyActionIdInternalResult();
        UserActionInfo userAction = verifyActionIdInternalResult.getUserAction();

        IWebIdMobileAppInternalSdk internalSdk = mainViewModel.getWebIdMobileAppInternalSdk();

        // Short-circuit order matters: the null check on the scan info guards the later license
        // and enabled lookups. Any failing condition, such as an ident state other than
        // AUTO_IDENT_PENDING, is reported as NO_VALID_LICENSE and ends in the failed dialog with
        // the web option.
        if ((verifyActionIdInternalResult.getInternalConfiguration().getIdentScanInfo() == null) ||
                (verifyActionIdInternalResult.getInternalConfiguration().getIdentScanInfo().getIdentScanLicense() == null) ||
                (userAction.getUserActionStatus().getIdentState() != EUserActionIdentState.AUTO_IDENT_PENDING) ||
                !verifyActionIdInternalResult.getInternalConfiguration().getIdentScanInfo().getAutoIdentEnabled()) {
            continueAfterFailedAutoident(EIdentScanFailReasons.NO_VALID_LICENSE, "no license from server");
            return;
        }

        String licence = verifyActionIdInternalResult.getInternalConfiguration().getIdentScanInfo().getIdentScanLicense();

        IPluginWebid partner = new IdentScanPlugin();
        try {
            // The fragment itself and the request code are passed, so the plugin's result comes
            // back through this fragment's onActivityResult.
            partner.startPlugin(internalSdk, verifyActionIdInternalResult, this, IDENTSCAN_REQUESTCODE);
        } catch (WebIdMobileAppSdkException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == IDENTSCAN_REQUESTCODE) {

            // A new plugin instance decodes the result, so decoding depends only on the returned
            // intent and result code.
            IdentScanPlugin partner = new IdentScanPlugin();
            PluginResult<EIdentScanFailReasons> result = partner.getPluginResult(data, resultCode);
            String logInfo = result.getInfo();
            // A null error means success. For example, info "x" produces "Success x", and
            // continueAfterSuccessfulAutoident then logs "Success Success x".
            if (result.getError() == null) {
                continueAfterSuccessfulAutoident("Success" + (logInfo != null ? " " + logInfo : ""));
            } else {
                PluginErrorResult error = result.getError();
                // The specific reason is preferred over the generic one. For example, specific
                // PORTRAIT with info "x" gives "Failed PORTRAIT\nx".
                String logMessage = "Failed " + (error.getSpecificResult() != null ? error.getSpecificResult().toString() : error.getGenericResult().toString()) + (logInfo != null ? "\n" + logInfo : "");
                if (error.getSpecificResult() != null) {
                    // The specific result is cast to EIdentScanFailReasons, which this handler
                    // expects from this plugin.
                    continueAfterFailedAutoident((EIdentScanFailReasons) error.getSpecificResult(), logMessage);
                } else {
                    continueAfterFailedAutoident(error.getGenericResult(), logMessage);
                }
            }
        }

    }

    private void continueAfterSuccessfulAutoident(String logMessage) {

        Log.d(LOGTAG, "Success " + logMessage);
        // A successful scan leads to the action status screen.
        navigateFromHere(R.id.action_startAutoIdentFragment_to_fragmentActionStatus);

    }

    private void continueAfterFailedAutoident(EIdentScanFailReasons reason, String logMessage) {
        //todo: what to do in these cases?
        Log.d(LOGTAG, "Failed " + logMessage + " " + reason.toString());
        // License and state problems lead to the failed dialog with the web option, and image or
        // hardware problems to the hardware dialog. PORTRAIT and DOCSCAN open the precheck-failed
        // screen, and a switch to video ident returns to action-id verification.
        switch (reason) {
            case NO_VALID_LICENSE:
            case LIVENESS_DETECTION_NOT_ALLOWED:
            case UNKNOWN_DOCTYPE:
            case NOT_ALLOWED_IDENTSTATE:
                PluginMessageHelper.selfIdentFailedDialogWithWebOption();
                break;
            case SWITCHED_TO_VIDEOIDENT:
                navigateFromHere(R.id.action_startAutoIdentFragment_to_fragmentVerifyActionId);
                break;
            case SWITCH_TO_VIDEOIDENT_REJECTED:
                // A rejected switch leaves the user on this screen with no dialog, so the scan can
                // be started again.
                break;
            case PORTRAIT_IMAGE_CREATION_FAILED:
            case PORTRAIT_IMAGE_SIZE:
            case DOCSCAN_IMAGE_SIZE:
            case NO_CAMERAX_SUPPORT:
                PluginMessageHelper.SelfIdentHardwareFailedDialogWithWebOption();
                break;
            case CAMERA_TECHNICAL:
                PluginMessageHelper.SelfIdentFailedRetryDialog();
                break;
            case NO_CAMERA_PERMISSION:
                PluginMessageHelper.cameraPermissionMissingDialog();
                break;
            case NO_CAMERA_INTENT:
                PluginMessageHelper.cameraFailedDialog();
                break;
            case NO_SELFIDENT_STATUS:
                PluginMessageHelper.selfIdentFailedDialogWithWebOption();
                break;
            case SELFIDENT_STATUS:
                PluginMessageHelper.selfIdentFailedDialog();
                break;
            case WEBID_FILEPROVIDER_INTEGRATION:
                PluginMessageHelper.failedFileProviderDialog();
                break;
            case PORTRAIT:
            case DOCSCAN:
                navigateFromHere(R.id.action_startAutoIdentFragment_to_precheckFailedFragment);
                break;
            // Any reason not listed above falls back to the plain failed dialog.
            default:
                PluginMessageHelper.selfIdentFailedDialog();
        }
    }

    /**
     * Overload for generic plugin errors, used when the result carries no plugin-specific reason.
     */
    private void continueAfterFailedAutoident(EPluginErrors reason, String logMessage) {
        //todo: what to do in these cases?
        Log.d(LOGTAG, "Failed " + logMessage + " " + reason.toString());
        switch (reason) {
            case SESSION_EXPIRED:
                PluginMessageHelper.sessionExpiredDialog();
                break;
            case INTERRUPTED:
                PluginMessageHelper.interruptedDialog();
                break;
            case INIT_FAILED:
                PluginMessageHelper.initFailedDialog();
                break;
            case NOT_ALLOWED:
                // Behaves like SWITCHED_TO_VIDEOIDENT and returns to the action-id verification
                // screen.
                navigateFromHere(R.id.action_startAutoIdentFragment_to_fragmentVerifyActionId);
                break;
            // A user cancellation shows nothing and keeps this screen, so the start button can be
            // tapped again.
            case CANCELED_BY_USER:
                break;
            case ACCESS_DENIED:
                PluginMessageHelper.accessDeniedDialogWithWebOption();
                break;
            case API:
                PluginMessageHelper.updateRequiredDialogWithWebOption();
                break;
            // Any generic error not listed above falls back to the plain failed dialog.
            default:
                PluginMessageHelper.selfIdentFailedDialog();

        }
    }

}
