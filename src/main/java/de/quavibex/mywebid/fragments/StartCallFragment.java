/*
 * Shows the screen from which a user starts a video identification call, based on an action-id
 * verification result that an earlier screen stored in the shared MainViewModel. onCreate takes
 * that result. onCreateView reads the call window and the test configuration from it, wires the
 * call button, the test-mode button and the toolbar, and registers a network-loss callback that
 * onDestroyView unregisters. Starting a call goes through tryStartCall, which checks the call
 * window, then camera and microphone permissions, before navigating to the call screen. In test
 * mode a bottom sheet can instead send a preset TAN in a background task, whose outcome picks an
 * error dialog or the next screen through decideResultPage.
 */
package de.quavibex.mywebid.fragments;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.evvono.mobile_app.sdk.domain.EUserActionIdentState;
import de.evvono.mobile_app.sdk.domain.EUserActionQesState;
import de.evvono.mobile_app.sdk.domain.EUserActionType;
import de.evvono.mobile_app.sdk.domain.TestMode;
import de.evvono.mobile_app.sdk.domain.UserActionInfo;
import de.evvono.mobile_app.sdk.domain.UserActionStatus;
import de.evvono.mobile_app.sdk.domain.VerifyTanResult;
import de.evvono.mobile_app.sdk.domain.VideoCallInfo;
import de.evvono.mobile_app.sdk.internal.VerifyActionIdInternalResult;
import de.quavibex.mywebid.MainViewModel;
import de.quavibex.mywebid.OurAlertDialogBuilder;
import de.quavibex.mywebid.OurConnectivityManager;
import de.quavibex.mywebid.R;
import de.quavibex.mywebid.tasksnew.ApiHelper;
import de.quavibex.mywebid.tasksnew.AsyncTaskResult;
import de.quavibex.mywebid.tasksnew.EApiResult;
import de.quavibex.mywebid.tasksnew.EWebIDEnv;
import de.quavibex.mywebid.tasksnew.IOnPostExecuteCallback;

import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.OffsetDateTime;
import org.threeten.bp.format.DateTimeFormatter;

/**
 * A single onClick handles both the call button and the floating test-mode button, telling them
 * apart by view id.
 */
public class StartCallFragment extends Fragment implements View.OnClickListener {
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult, so only the
     * result of this fragment's own request leads to the call screen.
     */
    private final int PERMISSON_REQUESTCODE = 4321;

    private CheckBox checkBoxDocReady;
    private Button buttonCall;

    private OurConnectivityManager ourConnectivityManager;

    private ProgressDialog progressDialog;

    private NavHelper navHelper;

    private Toolbar toolbar;
    /**
     * End of the window in which a call may start; tryStartCall treats null as a closed
     * callcenter.
     */
    private OffsetDateTime expirationDate;
    /**
     * Used only to build the callcenter-closed message.
     */
    private OffsetDateTime nextCallcenterOpening;
    private MainViewModel mainViewModel = null;

    /**
     * Taken from the view model in onCreate; when it is null, onCreateView stops early after its
     * dialog, and no click listeners get set.
     */
    private VerifyActionIdInternalResult verifyActionIdInternalResult = null;

    /**
     * Handle to the running TAN verification, kept so that onDestroyView can cancel it.
     */
    private AsyncTask<UserActionInfo, Void, AsyncTaskResult<VerifyTanResult>> myTask = null;
    private boolean isInTanVerification = false;
    /**
     * Non-null only when the action configuration carries a test mode; it decides whether the test
     * button shows and supplies the TANs the bottom sheet sends.
     */
    private TestMode testMode;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The provider is scoped to the activity, so this fragment gets the same model instance,
        // and with it the verify result that the earlier screen stored.
        mainViewModel = new ViewModelProvider(getActivity()).get(MainViewModel.class);
        verifyActionIdInternalResult = mainViewModel.getLastVerifyActionIdInternalResult();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Created for each view; all navigation in this fragment goes through it.
        navHelper = new NavHelper(this);
        View view = inflater.inflate(R.layout.frag_start_call, container, false);

        buttonCall = view.findViewById(R.id.butStartCall);
        checkBoxDocReady = view.findViewById(R.id.checkBoxDocReady);
        final FloatingActionButton fab = view.findViewById(R.id.fabStartCall);

        // The raw id may carry an environment prefix: the stripped id goes into the toolbar title,
        // and the raw id is kept to find the environment.
        final String rawActionId = mainViewModel.getRawActionId();
        final String actionIdWhithoutEnvPrefix = EWebIDEnv.removePrefixFromActionId(rawActionId);

        // With no verify result nothing here can work, so a non-cancelable dialog offers only a
        // way back. The view is returned without listeners, so the call button stays inert.
        if (verifyActionIdInternalResult == null) {
            new OurAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme)
                    .setTitle(R.string.no_verify_result_status_title)
                    .setMessage(R.string.no_verify_result_status_message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            navHelper.navigateUp();
                        }
                    }).show();

            return view;
        }

        testMode = verifyActionIdInternalResult.getUserActionConfiguration().getTestMode();

        VideoCallInfo videoCallInfo = verifyActionIdInternalResult.getUserAction().getUserActionStatus().getVideoCallInfo();

        // Same early exit when the stored action has no video call info, because the call window
        // comes from it.
        if (videoCallInfo == null) {
            new OurAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme)
                    .setTitle(R.string.no_verify_result_status_title)
                    .setCancelable(false)
                    .setMessage(R.string.no_verify_result_status_message)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            navHelper.navigateUp();

                        }
                    }).show();


            return view;
        }

        // Read once from the verify result; later clicks pass these stored values to tryStartCall.
        expirationDate = videoCallInfo.getExpirationDate();
        nextCallcenterOpening = videoCallInfo.getNextCallcenterOpening();


        // - set listeners
        buttonCall.setOnClickListener(this);

        // The bottom sheet reached from this button reads TANs from testMode, so the button is
        // shown only when testMode is present.
        if (testMode != null) {
            fab.show();
            fab.setOnClickListener(this);
        } else {
            fab.hide();
        }

        //- prepare toolbar
        toolbar = view.findViewById(R.id.toolbarStartCall);
        toolbar.setTitle(getString(R.string.toolbar_action_id, actionIdWhithoutEnvPrefix));
        EWebIDEnv env=EWebIDEnv.retrieveEnvFromActionId(rawActionId);
        // Any non-production environment gets its name as a subtitle, so such sessions stand out
        // on screen.
        if(env!=EWebIDEnv.PRODUCTION){
            toolbar.setSubtitle(env.getName());
        }
        // The host is assumed to be an AppCompatActivity. Making the toolbar the action bar lets
        // the options menu enabled below appear on it, and onOptionsItemSelected handles that
        // menu.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);

        this.setHasOptionsMenu(true);

        // navigateOnNetworkLost runs when the manager reports a lost network; its callbacks are
        // unregistered in onDestroyView.
        ourConnectivityManager = new OurConnectivityManager((ConnectivityManager)
                getActivity().getSystemService(Context.CONNECTIVITY_SERVICE),
                this::navigateOnNetworkLost, null);
        return view;
    }

    /**
     * Leaves for the no-connection screen; the lambda supplies the navigation action id to
     * NavHelper.
     */
    private void navigateOnNetworkLost() {
        navHelper.navigateFromHere(() -> R.id.action_fragmentStartCall_to_noConnectionFragment);
    }

    @Override
    public void onDestroyView() {
        // A still-running verification is asked to cancel, with interruption, and the reference is
        // dropped when the view goes away.
        if (myTask != null) {
            if (myTask.getStatus() != AsyncTask.Status.FINISHED) {
                myTask.cancel(true);
            }
            myTask = null;
        }

        // Still null when onCreateView returned early, hence the check.
        if (ourConnectivityManager != null) {
            ourConnectivityManager.unregisterNetworkCallbacks();
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        // The checkbox confirms the ID document is at hand; while it is unchecked the button only
        // shows a hint dialog that does nothing on OK.
        if (id == R.id.butStartCall) {

            if (checkBoxDocReady.isChecked() == true) {
                tryStartCall(expirationDate, nextCallcenterOpening);
            } else {
                new OurAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme)
                        .setTitle(R.string.start_call)
                        .setMessage(R.string.messageDocReady)
                        .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })
                        .show();
            }
        } else if (id == R.id.fabStartCall) {
            showBottomDialog();
        }
    }

    /**
     * Reached from the floating button, which only shows when testMode is set. The sheet offers a
     * normal call start and two TANs that simulate a successful or an unsuccessful call, and each
     * button dismisses the sheet. The buttons are looked up on the dialog after its content view
     * is set.
     */
    public void showBottomDialog() {

        FragmentActivity activity = getActivity();

        final View view = activity.getLayoutInflater().inflate(R.layout.bottom_sheet_start_call, null);
        final BottomSheetDialog dialog = new BottomSheetDialog(activity);
        dialog.setContentView(view);
        dialog.show();

        Button startCall = dialog.findViewById(R.id.butBottomStartCall);
        Button testmodeSuccess = dialog.findViewById(R.id.butBottomTestmodeSuccess);
        Button testmodeUnSuccess = dialog.findViewById(R.id.butBottomTestmodeFail);

        startCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryStartCall(expirationDate, nextCallcenterOpening);
                dialog.dismiss();
            }
        });
        testmodeSuccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendTestmodeTan(verifyActionIdInternalResult.getUserAction(), testMode.getTanToSkipSuccessfulCall());
                dialog.dismiss();
            }
        });
        testmodeUnSuccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendTestmodeTan(verifyActionIdInternalResult.getUserAction(), testMode.getTanToSkipUnsuccessfulCall());
                dialog.dismiss();
            }
        });
    }

    /**
     * Three cases: no expiration date means the callcenter is closed. A passed expiration, for
     * example 10:00 with now at 10:05, sends the user back to verify the action id again.
     * Otherwise the permission check follows, and a time exactly equal to the expiration still
     * counts as open because isAfter is false.
     */
    private void tryStartCall(OffsetDateTime expirationDate, OffsetDateTime nextCallcenterOpening) {
        if (expirationDate == null) {
            showInfoCallcenterClosed(nextCallcenterOpening);
        } else if (OffsetDateTime.now().isAfter(expirationDate)) {
            navHelper.navigateFromHere(() -> R.id.action_fragmentStartCall_to_fragmentVerifyActionId);
        } else {
            checkPermissionAndStartCall();
        }
    }

    private void showInfoCallcenterClosed(OffsetDateTime nextCallcenterOpening) {
        // The date pattern comes from a string resource and the formatted date is appended to the
        // message prefix. Confirming the dialog leads to the action-id input screen.
        String formatOpening = nextCallcenterOpening.format(DateTimeFormatter.ofPattern(this.getResources().getString(R.string.callcenter_nextopen_format)));

        String message = this.getResources().getString(R.string.callcenter_nextopen) + formatOpening;
        new OurAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme)
                .setTitle(R.string.start_call)
                .setMessage(message)
                .setPositiveButton(this.getResources().getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        navHelper.navigateFromHere(() -> R.id.action_fragmentStartCall_to_fragmentInputActionId);
                    }
                }).show();
    }

    /**
     * With both permissions granted the call screen opens at once. Otherwise only the missing ones
     * are requested, and the answer arrives in onRequestPermissionsResult. getMissingPermissions
     * cannot return null here, since at least one check just failed.
     */
    private void checkPermissionAndStartCall() {
        if (hasCamPermission() && hasMicPermission()) {
            navHelper.navigateFromHere(() -> R.id.action_fragmentStartCall_to_fragmentVideoCall);
        } else {
            String[] missingPermissions = getMissingPermissions();
            this.requestPermissions(missingPermissions, PERMISSON_REQUESTCODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // A single denial blocks the call. With CAMERA granted and RECORD_AUDIO denied, granted
        // ends false and the explanation dialog shows, while the user stays on this screen. An
        // interrupted request, with empty arrays, blocks it too.
        if (requestCode == PERMISSON_REQUESTCODE) {
            boolean granted = grantResults.length > 0;
            for (int idx = 0; idx < permissions.length; idx++) {

                if (grantResults[idx] == PackageManager.PERMISSION_DENIED) {
                    granted = false;
                }
            }
            if (granted) {
                navHelper.navigateFromHere(() -> R.id.action_fragmentStartCall_to_fragmentVideoCall);
            } else {
                new OurAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme)
                        .setTitle(R.string.cam_micro_title)
                        .setMessage(R.string.cam_micro_message)
                        .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })
                        .show();
            }
        }
    }

    @Nullable
    private String getStringFromResourcesByName(String stringName) {
        // Resolves a string resource by its name in the app's own package through getIdentifier,
        // then returns its text.
        final String packageName = getActivity().getPackageName();
        final int resourceId = getResources().getIdentifier(stringName, "string", packageName);

        return getString(resourceId);
    }


    /**
     * Order of steps: mark the verification as running, show a blocking progress dialog, then
     * start the background task. Its callback dismisses the dialog and reports the outcome, and a
     * retry calls this method again with the same action and TAN.
     */
    private void SendTestmodeTan(UserActionInfo userActionInfo, String tan) {
        isInTanVerification = true;

        progressDialog = ProgressDialog.show(getActivity(), getResources().getString(R.string.please_wait), getResources().getString(R.string.tan_will_be_confirmed));

        myTask = ApiHelper.verifyTanInTask(mainViewModel.getWebIdMobileAppInternalSdk(), userActionInfo, tan, new IOnPostExecuteCallback<AsyncTaskResult<VerifyTanResult>>() {
            @Override
            public void onPostExecute(AsyncTaskResult<VerifyTanResult> result) {

                EApiResult apiResult = result.getApiResult();
                VerifyTanResult verifyTanResult = result.getResult();


                // The last status is cleared before evaluation, so a failed verification leaves
                // none behind; only the success branch stores a new one.
                mainViewModel.setLastUserActionStatus(null);
                isInTanVerification = false;


                // The dismissal is posted to the UI thread. A detached fragment returns early,
                // which also skips all result reporting below.
                if (progressDialog != null) {
                    // just dismiss it, do not care about time it was shown
                    if (getActivity() == null) {
                        return;
                    }


                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // now we can delete the dialog
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    });
                }


                // - report result to user
                if (apiResult != EApiResult.SUCCESS) {
                    // Without an activity no dialog can be built, so a failure on a detached
                    // fragment goes unreported.
                    if (getActivity() == null) {
                        return;
                    }


                    // A network failure offers a retry that sends the same TAN again with a new
                    // progress dialog and task. Any other failure shows the message resource that
                    // the EApiResult value carries.
                    if (apiResult == EApiResult.IO_FAILURE) {
                        // IO-Failure --> offer retry and cancel button
                        new OurAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme)
                                .setTitle(R.string.error_title)
                                .setMessage(R.string.network_error_message)
                                .setPositiveButton(R.string.retry_button, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        SendTestmodeTan(userActionInfo, tan);
                                    }
                                })
                                .setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                })
                                .show();
                    } else {
                        // other error, just forward message
                        new OurAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme)
                                .setTitle(R.string.error_title)
                                .setMessage(apiResult.getMessageID())
                                .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                })
                                .show();
                    }
                } else {
                    // SUCCESS
                    EUserActionIdentState identState = verifyTanResult.getUserActionStatus().getIdentState();
                    // Stored before decideResultPage runs, because that method reads the status
                    // back from the model.
                    mainViewModel.setLastUserActionStatus(verifyTanResult.getUserActionStatus());

                    // A successful ident shows a toast and then either waits for agent
                    // confirmation on the action status screen or goes to the result page. Any
                    // other ident state leads to the decline screen.
                    if (identState == EUserActionIdentState.SUCCESSFUL) {

                        String verifyTanSuccessMessage = getResources().getString(R.string.tan_verified_message_no_call);
                        Toast.makeText(getActivity(), verifyTanSuccessMessage, Toast.LENGTH_LONG).show();

                        //check for ext.waiting,
                        Boolean waitUntilConfirmedByAgent = mainViewModel.getLastVerifyActionIdInternalResult().getInternalConfiguration().getWaitUntilConfirmedByAgent();
                        // A null flag counts as false, so only an explicit true selects the
                        // waiting path.
                        boolean isExtWaiting = (waitUntilConfirmedByAgent != null) && waitUntilConfirmedByAgent;

                        if (isExtWaiting) {
                            navHelper.navigateFromHere(() -> R.id.action_fragmentStartCall_to_fragmentActionStatus);
                        } else {
                            decideResultPage();
                        }
                    } else {
                        // not successful
                        navHelper.navigateFromHere(() -> R.id.action_fragmentStartCall_to_fragmentDecline);
                    }
                }
            }
        });
    }

    /**
     * Reads the status stored by the success branch of SendTestmodeTan and branches on action
     * type, then on QES state. Examples: SIG with DOCUMENT_MISSING goes to the upload screen, SIG
     * with PENDING to the signing screen, SIG with NOT_APPLICABLE to action status, and CERT with
     * SUCCESSFUL to action status.
     */
    private void decideResultPage() {

        UserActionStatus status = mainViewModel.getLastUserActionStatus();

        EUserActionQesState qesState = status.getQesState();
        EUserActionType actionType = mainViewModel.getLastVerifyActionIdInternalResult().getUserAction().getType();

        if (actionType == EUserActionType.SIG) {
            if (qesState == EUserActionQesState.NOT_APPLICABLE) {
                navHelper.navigateFromHere(() -> R.id.action_fragmentStartCall_to_fragmentActionStatus);
            } else if (qesState != EUserActionQesState.SUCCESSFUL) {
                if (qesState == EUserActionQesState.DOCUMENT_MISSING) {
                    // no document uploaded yet --> redirect to upload
                    navHelper.navigateFromHere(() -> R.id.action_fragmentStartCall_to_fragmentStartSigNoDoc);
                } else {
                    // document uploaded --> redirect to signing page
                    navHelper.navigateFromHere(() -> R.id.action_fragmentStartCall_to_fragmentStartSig);
                }

            } else {
                // already signed sucessfully
                navHelper.navigateFromHere(() -> R.id.action_fragmentStartCall_to_fragmentSigRedirect);
            }
        } else if (actionType == EUserActionType.CERT) {
            // For CERT, DOCUMENT_MISSING and PENDING both lead to the upload screen; every other
            // state shows the action status.
            if ((qesState == EUserActionQesState.DOCUMENT_MISSING) || (qesState == EUserActionQesState.PENDING)) {

                // no document uploaded yet --> redirect to upload
                navHelper.navigateFromHere(() -> R.id.action_fragmentStartCall_to_startCertFragment);
            } else {
                // document uploaded or already completed --> show action status
                navHelper.navigateFromHere(() -> R.id.action_fragmentStartCall_to_fragmentActionStatus);
            }

        } else if (status.getIdentPostProcessContinueLink() != null) {
            // Any other action type gets the customized success screen when the status has a
            // continue link, and the standard one otherwise.
            navHelper.navigateFromHere(() -> R.id.action_fragmentStartCall_to_fragmentSuccessCustomized);
        } else {
            navHelper.navigateFromHere(() -> R.id.action_fragmentStartCall_to_fragmentSuccessStandard);
        }


    }

    /**
     * Collects CAMERA, then RECORD_AUDIO, if ungranted, and copies them into an array in that
     * order; with only the microphone missing the array holds one entry. Returns null when nothing
     * is missing, so callers use it only after a check has failed.
     */
    private String[] getMissingPermissions() {
        List<String> missingPermissions = new ArrayList<>();
        if (!hasCamPermission()) {
            missingPermissions.add(Manifest.permission.CAMERA);
        }

        if (!hasMicPermission()) {
            missingPermissions.add(Manifest.permission.RECORD_AUDIO);
        }
        if (missingPermissions.size() == 0) {
            return null;
        }

        String missingPermissionsArray[] = new String[missingPermissions.size()];
        int index = 0;
        for (String str : missingPermissions) {
            missingPermissionsArray[index++] = str;
        }
        return missingPermissionsArray;
    }

    private boolean hasMicPermission() {
        // Checked against the host activity, so this needs the fragment to be attached; the same
        // holds for the camera check below.
        return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }

    private boolean hasCamPermission() {
        return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Only the imprint item is handled here; every other item goes to the default handling.
        if (item.getItemId() == R.id.menu_imprint) {
            navHelper.navigateFromHere(() -> R.id.action_fragmentStartCall_to_fragmentImprint);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
