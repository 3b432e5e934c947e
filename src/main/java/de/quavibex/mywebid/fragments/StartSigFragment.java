/*
 * Shows the step after an identification where the user goes on to sign a contract. On view
 * creation it takes the user action status from the activity-scoped MainViewModel, first the last
 * status and then the one nested in the last verify result. If neither exists, it shows a dialog
 * that leads back and skips the rest of the setup. The continue button either starts the digital
 * signing plugin, when the last verify result's internal configuration enables it, or opens the
 * status's continue link. onActivityResult turns the plugin's answer into navigation to the action
 * status screen, a per-reason dialog, or the no-document screen. The toolbar up arrow and system
 * back both ask for confirmation before navigating up.
 */
package de.quavibex.mywebid.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import de.evvono.digital_signing.plugin.DigitalSigningPlugin;
import de.evvono.digital_signing.plugin.EDigitalSigningFailReasons;
import de.evvono.mobile_app.sdk.domain.ETrackingEvent;
import de.evvono.mobile_app.sdk.domain.UserActionStatus;
import de.quavibex.mywebid.AppHelper;
import de.quavibex.mywebid.ISystemBackButtonPressedListener;
import de.quavibex.mywebid.MainActivity;
import de.quavibex.mywebid.MainViewModel;
import de.quavibex.mywebid.OurAlertDialogBuilder;
import de.quavibex.mywebid.PluginMessageHelper;
import de.quavibex.mywebid.R;
import de.quavibex.mywebid.SingleClickListener;
import de.quavibex.mywebid.tasksnew.EWebIDEnv;
import de.quavibex.plugin_core.EPluginErrors;
import de.quavibex.plugin_core.PluginErrorResult;
import de.quavibex.plugin_core.PluginResult;

public class StartSigFragment extends Fragment implements ISystemBackButtonPressedListener {

    private static final String DIGITAL_SIGNING_ACTION = "de.evvono.digital_signing.plugin.SIGN";
    /**
     * Passed to the plugin as its request code; onActivityResult compares against it to tell the
     * plugin's result apart from other activity results.
     */
    private static final int DIGITAL_SIGNING_REQUESTCODE =  24680;
    /**
     * Set in onCreate, before onCreateView reads it; activity-scoped, so it holds the same state
     * the activity's other fragments see.
     */
    private MainViewModel mainViewModel = null;

    private Button mSignContractButton;

    /**
     * Set either by the missing-status dialog in onCreateView or by each call of
     * showBackNavigationDialog.
     */
    private AlertDialog backNavigationDialog = null;

    private Toolbar toolbar;
    private NavHelper navHelper;





    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to the activity rather than the fragment, so the view model outlives this
        // fragment and shares its action id and verify results.
        mainViewModel = new ViewModelProvider( getActivity() ).get( MainViewModel.class );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
       // Created with each new view; the dialogs, menu handlers and result handlers below all
       // navigate through it.
       navHelper = new NavHelper(this);
        final View layout = inflater.inflate(R.layout.frag_start_sig, container, false);
        mSignContractButton = layout.findViewById(R.id.sigProcessContinueButton);
        String actionId = mainViewModel.getRawActionId();
        // The title shows the action id without its environment prefix, while the raw id is still
        // used below to derive the environment.
        String toolbarActionId = EWebIDEnv.removePrefixFromActionId(actionId);
        toolbar = layout.findViewById(R.id.toolbarStartSig);
        toolbar.setTitle(getString(R.string.toolbar_action_id, toolbarActionId));
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        // Opts into menu callbacks so onOptionsItemSelected receives the imprint item and the home
        // (up) arrow.
        setHasOptionsMenu(true);

        ((MainActivity) getActivity()).addSystemBackButtonPressedListener(StartSigFragment.class.getSimpleName(), this);


        // The environment is read from the raw action id; any environment other than PRODUCTION is
        // named in the subtitle.
        EWebIDEnv env = EWebIDEnv.retrieveEnvFromActionId(actionId);
        if (env != EWebIDEnv.PRODUCTION) {
            toolbar.setSubtitle(env.getName());
        }

        // Hands the helper the activity, the web id entry and navigateUpAction as a callback; the
        // failure dialogs in the handlers below are shown through this helper.
        PluginMessageHelper.init(getActivity(), AppHelper.getWebIdEntry(mainViewModel), this::navigateUpAction);

        // Final so the anonymous click listener below can capture it.
        final UserActionStatus userActionStatus;
        // Lookup order: the last stored status wins; otherwise each link of the verify result
        // chain is null-checked before the nested status is used.
        if (mainViewModel.getLastUserActionStatus() != null) {
            userActionStatus = mainViewModel.getLastUserActionStatus();
        } else if (mainViewModel.getLastVerifyActionIdInternalResult() != null && mainViewModel.getLastVerifyActionIdInternalResult().getUserAction() != null && mainViewModel.getLastVerifyActionIdInternalResult().getUserAction().getUserActionStatus() != null) {
            userActionStatus = mainViewModel.getLastVerifyActionIdInternalResult().getUserAction().getUserActionStatus();
        } else {
            // With no status there is nothing to continue with, so the user is offered only a way
            // back.
            backNavigationDialog = new OurAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme)
                    .setTitle(R.string.no_verify_result_status_title)
                    .setMessage(R.string.no_verify_result_status_message)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            navHelper.navigateUp();

                        }
                    })
                    .show();
            // Early return: no tracking event is fired and the continue button gets no click
            // listener.
            return layout;
        }


        if( mainViewModel !=null)
        {
          // The tracking event is sent only when a continue link exists, with the link's string as
          // its value.
          if (userActionStatus.getIdentPostProcessContinueLink() != null) {
                    mainViewModel.fireTrackEvent(ETrackingEvent.SHOW_CONTRACT_DOC_AVAILABLE_SCREEN, userActionStatus.getIdentPostProcessContinueLink().getLink().toString());
           }

        }
        // Inside the anonymous listener "this" is the listener, so the fragment is captured here
        // for the plugin, which delivers its result to this fragment's onActivityResult.
        Fragment fragment = this;

        mSignContractButton.setOnClickListener(new SingleClickListener(2000) {
            @Override
            public void performClick(View v) {

                // Signing through the plugin takes priority when the internal configuration
                // enables it; otherwise the click follows the continue link from the captured
                // status.
                if(mainViewModel.getLastVerifyActionIdInternalResult().getInternalConfiguration().getDigitalSigningEnabled()) {
                    try {
                        DigitalSigningPlugin digitalSigningPlugin = new DigitalSigningPlugin();
                        // The plugin gets the SDK, the verify result and this fragment; its
                        // outcome returns later through onActivityResult with
                        // DIGITAL_SIGNING_REQUESTCODE.
                        digitalSigningPlugin.startPlugin(mainViewModel.getWebIdMobileAppInternalSdk(),
                                mainViewModel.getLastVerifyActionIdInternalResult(),
                                fragment,
                                DIGITAL_SIGNING_REQUESTCODE);
                    } catch (Exception e) {
                        // A failure to start the plugin only prints the stack trace; the user
                        // stays on this screen.
                        e.printStackTrace();
                    }
                } else{

                    // Without a continue link there is no target, so the click does nothing.
                    if (userActionStatus.getIdentPostProcessContinueLink() == null) {
                        return;
                    }

                    Uri uri = Uri.parse(userActionStatus.getIdentPostProcessContinueLink().getLink().toString());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    mainViewModel.fireTrackEvent(ETrackingEvent.SUCCESS_REDIRECT_EXECUTED, userActionStatus.getIdentPostProcessContinueLink().getLink().toString());
                    final FragmentActivity fragmentActivity = getActivity();
                    // getActivity() returns null when the fragment is no longer attached, and no
                    // intent can be started then.
                    if (fragmentActivity == null) {
                        return;
                    }
                    // resolveActivity returns null when no installed app handles ACTION_VIEW for
                    // this URI; the link then opens in a Custom Tab instead.
                    if (intent.resolveActivity(fragmentActivity.getPackageManager()) != null) {
                        startActivity(intent);
                    } else {
                        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                        customTabsIntent.launchUrl(fragmentActivity, uri);
                    }
                }
            }
        });

        return layout;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the plugin's request code is handled here; every other result goes only to the
        // superclass.
        if (requestCode == DIGITAL_SIGNING_REQUESTCODE)
        {
            DigitalSigningPlugin digitalSigningPlugin = new DigitalSigningPlugin();
            // The plugin turns the returned intent and result code into a PluginResult; a null
            // error means the signing succeeded.
            PluginResult<EDigitalSigningFailReasons> pluginResult = digitalSigningPlugin.getPluginResult(data, resultCode);


            String info = pluginResult.getInfo();
            if (pluginResult.getError() == null)
            {
                // Example: info "ok" gives "Success ok"; with null info the string stays
                // "Success".
                String result = "Success";
                if (info != null)
                    result += " " + info;

                continueAfterSuccessfulDigitalSigning(result);
            }
            else
            {
                PluginErrorResult error = pluginResult.getError();
                // The specific fail reason is preferred over the generic one; for example,
                // DOCUMENT_MISSING with info "x" gives "Failed DOCUMENT_MISSING\nx".
                String result = "Failed ";
                if (error.getSpecificResult() != null)
                {
                    result += (EDigitalSigningFailReasons)error.getSpecificResult();
                }
                else
                {
                    result += error.getGenericResult().toString();
                }

                if (info != null)
                    result += "\n" + info;

                // The same preference picks the overload: a specific reason goes to the
                // EDigitalSigningFailReasons handler, otherwise the generic EPluginErrors handler
                // runs.
                if (error.getSpecificResult() != null)
                {
                    continueAfterFailedDigitalSigning((EDigitalSigningFailReasons)error.getSpecificResult(), result);
                }
                else
                {
                    continueAfterFailedDigitalSigning(error.getGenericResult(), result);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_imprint:
                navHelper.navigateFromHere(() -> R.id.action_fragmentStartSig_to_fragmentImprint);
                return true;
            // The toolbar up arrow gets the same confirmation as system back instead of leaving
            // the screen directly.
            case android.R.id.home:
                showBackNavigationDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * "Yes" navigates up through navHelper; "No" has an empty handler, so the click only closes
     * the dialog.
     */
    private void showBackNavigationDialog() {
        backNavigationDialog = new OurAlertDialogBuilder(  getActivity()  , R.style.AlertDialogTheme  )
                .setTitle(R.string.verify_action_id_back_navigation_title)
                .setMessage(R.string.verify_action_id_back_navigation_message)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        navHelper.navigateUp();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Unregisters under the class's simple name, the same key used for registration in
     * onCreateView.
     */
    public void onDestroyView() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) activity.removeSystemBackButtonPressedListener(StartSigFragment.class.getSimpleName());
        super.onDestroyView();
    }

    @Override
    public boolean onBackPressed() {
        showBackNavigationDialog();
        return true;
    }

    /**
     * The incoming result already begins with "Success", so the log reads for example "Success
     * Success ok".
     */
    private void continueAfterSuccessfulDigitalSigning(String result)
    {
        Log.d("DigitalSigning", "Success " + result);
        navHelper.navigateFromHere(() -> R.id.action_fragmentStartSig_to_fragmentActionStatus);
    }

    /**
     * Maps each generic plugin error to a title and message pair. ACCESS_DENIED and API use the
     * dialog variant with a web option, the other listed cases use the plain dialog, and any
     * unlisted value gets the default failure texts.
     */
    private void continueAfterFailedDigitalSigning(EPluginErrors error, String result)
    {
        Log.d("DigitalSigning", "Failed " + result + " " + error.toString());

        switch (error)
        {
            case INIT_FAILED ->
            {
                PluginMessageHelper.digiSignDialog(R.string.init_failed_title, R.string.init_failed_message, this);
            }
            case UNKNOWN ->
            {
                PluginMessageHelper.digiSignDialog(R.string.unknown_title, R.string.unknown_message, this);
            }
            case CANCELED_BY_USER ->
            {
                PluginMessageHelper.digiSignDialog(R.string.canceled_by_user_title, R.string.canceled_by_user_message, this);
            }
            case ACCESS_DENIED ->
            {
                PluginMessageHelper.digiSignDialogWithWebOption(R.string.access_denied_dialog_title, R.string.access_denied_dialog_message, this);
            }
            case NOT_ALLOWED ->
            {
                PluginMessageHelper.digiSignDialog(R.string.not_allowed_title, R.string.not_allowed_message, this);
            }
            case API ->
            {
                PluginMessageHelper.digiSignDialogWithWebOption(R.string.api_title, R.string.api_message, this);
            }
            case TECHNICAL ->
            {
                PluginMessageHelper.digiSignDialog(R.string.technical_title, R.string.technical_message, this);
            }
            case SESSION_EXPIRED ->
            {
                PluginMessageHelper.digiSignDialog(R.string.session_expired_title, R.string.session_expired_message, this);
            }
            case USERACTION_NOT_FOUND ->
            {
                PluginMessageHelper.digiSignDialog(R.string.user_action_not_found_title, R.string.user_action_not_found_message, this);
            }
            case INTERRUPTED ->
            {
                PluginMessageHelper.digiSignDialog(R.string.interrupted_title, R.string.interrupted_message, this);
            }
            default -> {
                PluginMessageHelper.digiSignDialog(R.string.default_digisign_fail_title, R.string.default_digisign_fail_message, this);
            }
        }
    }

    /**
     * Maps each specific signing fail reason. DOCUMENT_MISSING is the only case that navigates, to
     * the no-document screen, and shows no dialog. NO_WRITE_PERMISSION_EXTERNAL_STORAGE reuses the
     * load-failure texts but with a web option. NOT_ALLOWED_QESSTATE pairs its own title with the
     * generic not-allowed message.
     */
    private void continueAfterFailedDigitalSigning(EDigitalSigningFailReasons reason, String result)
    {
        Log.d("DigitalSigning", "Failed " + result + " " + reason.toString());

        switch (reason)
        {
            case NO_WRITE_PERMISSION_EXTERNAL_STORAGE:
                PluginMessageHelper.digiSignDialogWithWebOption(R.string.load_unsigned_documents_failure_title, R.string.load_unsigned_documents_failure_message, this);
                break;
            case DOCUMENT_SIGNING_NOT_POSSIBLE:
                PluginMessageHelper.digiSignDialogWithWebOption(R.string.document_signing_not_possible_title, R.string.document_signing_not_possible_message, this);
                break;
            case DOCUMENT_MISSING:
                navHelper.navigateFromHere(() -> R.id.action_fragmentStartSig_to_fragmentStartSigNoDoc);
                break;
            case DOCUMENT_SIGNING_SESSION_EXPIRED:
                PluginMessageHelper.digiSignDialog(R.string.document_signing_session_expired_title, R.string.document_signing_session_expired_message, this);
                break;
            case LOAD_UNSIGNED_DOCUMENTS_FAILURE:
                PluginMessageHelper.digiSignDialog(R.string.load_unsigned_documents_failure_title, R.string.load_unsigned_documents_failure_message, this);
                break;
            case NOT_ALLOWED_QESSTATE:
                PluginMessageHelper.digiSignDialog(R.string.not_allowed_qesstate_title, R.string.not_allowed_message, this);
                break;
            default:
                PluginMessageHelper.digiSignDialog(R.string.default_digisign_fail_title, R.string.default_digisign_fail_message, this);
                break;
        }
    }


    /**
     * Public so it can be passed to PluginMessageHelper.init as a method reference.
     */
    public void navigateUpAction()
    {
        navigateUp();
    }

    private void navigateUp()
    {
        try {
            // findNavController throws IllegalStateException when no NavController can be found
            // for this fragment; that exception and IllegalArgumentException are swallowed, so
            // nothing happens in those cases.
            NavHostFragment.findNavController(this).navigateUp();
        } catch (IllegalArgumentException | IllegalStateException e) {
        }
    }

}
