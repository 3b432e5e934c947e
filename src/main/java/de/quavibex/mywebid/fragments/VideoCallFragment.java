/*
 * Runs the user's side of a video identification call. It reads the last action-id verification
 * result from the shared MainViewModel, creates a call through the SDK, binds the local and remote
 * video views and starts the call only after the views are bound. SDK callbacks for call state and
 * queue progress go through decideForVideoStateChanged and progressChanged, which update the
 * toolbar, the queue text, the bottom sheet and the options menu. Once the agent answers, the user
 * types a TAN or receives it by SMS; verifyTan checks it in a background task, and
 * finishWithResult or decideResultPage then picks the next screen, while failures lead back to the
 * action-id input screen. While the user waits, a timer can fetch appointment slots and offer
 * booking; cancelAppointmentHandling stops that path, and flags such as alreadyFinishedWithSuccess
 * and isInTanVerification keep later callbacks from overriding an earlier result.
 */
package de.quavibex.mywebid.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import de.evvono.mobile_app.sdk.CallcenterIsClosedException;
import de.evvono.mobile_app.sdk.VideoCallInfoExpiredException;
import de.evvono.mobile_app.sdk.domain.EUserActionIdentState;
import de.evvono.mobile_app.sdk.domain.EUserActionQesState;
import de.evvono.mobile_app.sdk.domain.EUserActionTanState;
import de.evvono.mobile_app.sdk.domain.EUserActionType;
import de.evvono.mobile_app.sdk.domain.UserActionInfo;
import de.evvono.mobile_app.sdk.domain.UserActionStatus;
import de.evvono.mobile_app.sdk.domain.VerifyTanResult;
import de.evvono.mobile_app.sdk.domain.videocall.EVideoCallState;
import de.evvono.mobile_app.sdk.domain.videocall.HoldTheLineProgress;
import de.evvono.mobile_app.sdk.domain.videocall.IHoldTheLineProgressChangedListener;
import de.evvono.mobile_app.sdk.domain.videocall.IVideoCallStateChangedListener;
import de.evvono.mobile_app.sdk.domain.videocall.IVideoCallStateListener;
import de.evvono.mobile_app.sdk.internal.AppointmentInfo;
import de.evvono.mobile_app.sdk.internal.AppointmentSlot;
import de.evvono.mobile_app.sdk.internal.EFirstIdentTanMode;
import de.evvono.mobile_app.sdk.internal.GetUserActionAppointmentSlotsResult;
import de.evvono.mobile_app.sdk.internal.VerifyActionIdInternalResult;
import de.quavibex.mywebid.AppointmentsDialog;
import de.quavibex.mywebid.EAppointShowRetryInfo;
import de.quavibex.mywebid.EditTextInputAnimator;
import de.quavibex.mywebid.IAppointmentDialogAction;
import de.quavibex.mywebid.ISystemBackButtonPressedListener;
import de.quavibex.mywebid.MainActivity;
import de.quavibex.mywebid.MainViewModel;
import de.quavibex.mywebid.OurAlertDialogBuilder;
import de.quavibex.mywebid.OurLog;
import de.quavibex.mywebid.R;
import de.quavibex.mywebid.SoundHelper;
import de.quavibex.mywebid.smsotp.ISMSReceiveListener;
import de.quavibex.mywebid.smsotp.ISmsOtpSupportService;
import de.quavibex.mywebid.tasksnew.ApiHelper;
import de.quavibex.mywebid.tasksnew.AsyncTaskResult;
import de.quavibex.mywebid.tasksnew.EApiResult;
import de.quavibex.mywebid.tasksnew.EWebIDEnv;
import de.quavibex.mywebid.tasksnew.IOnPostExecuteCallback;

import org.json.JSONObject;
import org.threeten.bp.OffsetDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.webrtc.NetworkMonitor;
import org.webrtc.SurfaceViewRenderer;

/**
 * Handles call to caller
 */

public class VideoCallFragment extends Fragment implements IVideoCallStateChangedListener, IHoldTheLineProgressChangedListener, ISystemBackButtonPressedListener, View.OnClickListener {

    /**
     * Tag for the android Log calls in this class; the OurLog calls use the separate
     * "test-restart" tag.
     */
    private static final String LOGTAG = "videowrap:u ";

    /**
     * Chooses, in confirmAppointment, between the timed mockConfirmAppointment sequence and the
     * ApiHelper booking task; with false the booking goes through ApiHelper.
     */
    private final boolean useMockConfirmAppointment = false;

    /**
     * Keys passed as whoFinished to finishWithResult. The success branch compares them with equals
     * to choose the destination, while failure calls pass the call state's name, which matches
     * none of them.
     */
    private static String SUCCESS_TELKOTAN = "tanButtonTelkoTan";
    private static String SUCCESS_SENDTAN = "sendTanSuccess";
    private static String NOSUCCESS_SENDTAN = "sendTanNoSuccess";

    // the (usually visible) TextView with the actionId
    private TextView actionIdText;

    // the (usually visible) TextView with the callcenter related states like ringing or waiting
    private TextView holdTheLineText;

    // the button and editfield to enter tan
    private MaterialButton insertTanButton;
    /**
     * TAN entry field. The keyboard send action and the confirm button both read it, and the SMS
     * listener types a received TAN into it.
     */
    private EditText tanInput;

    // the button to show appointment booking
    private MaterialButton buttonBookAppointment;

    /**
     * Confirm button inside the bottom sheet; onClick sends it to doVerifyTan, delayed while an
     * SMS TAN is still being typed in.
     */
    private MaterialButton callConfirmTan;

    // the bottom sheet displaying the tan input at the bottom of the screen
    private View bottomSheet;
    /**
     * Drives the sheet between collapsed and expanded. The callback set in onCreateView swaps the
     * TAN button icon, and the peek height is set from the action id row once the agent answers.
     */
    private BottomSheetBehavior sheetBehavior;

    /**
     * Row that shows the action id; its measured height becomes the sheet's peek height, so the
     * collapsed sheet shows just this row.
     */
    private ConstraintLayout actionIdLayout;

    /**
     * TAN entry area, made visible only after the agent answers and only for actions that are not
     * telkotan.
     */
    private ConstraintLayout sendTanLayout;

    /**
     * Modal dialog shown while a TAN is being verified; the result callback dismisses it on the UI
     * thread and sets it back to null.
     */
    private ProgressDialog progressDialog;

    // ident state of the last tan verification, needed to decide the result page
    private EUserActionIdentState identState;

    /**
     * Installed as the support action bar. Its title shows the connection and queue status until
     * the call is answered.
     */
    private Toolbar toolbar;

    /**
     * Hang-up button. Its click handler asks for confirmation and does nothing while a TAN
     * verification is running.
     */
    private FloatingActionButton closeButton;

    /**
     * Renderers handed to videoCall.startCall. The local one is mirrored while the front camera is
     * in use.
     */
    private SurfaceViewRenderer localVideoView;
    private SurfaceViewRenderer remoteVideoView;

    // current state of the video call
    private EVideoCallState currentState = EVideoCallState.NEW;

    /**
     * Action id of the verified user action. rawActionId keeps the environment prefix, from which
     * EWebIDEnv derives both the environment and the label shown without the prefix.
     */
    private String actionId = "";
    private String rawActionId;
    private String apiUrl = "";
    /**
     * Starts on the front camera and flips with each camera switch. It controls mirroring, and the
     * flashlight item is offered only while this is false.
     */
    private boolean isUsingFrontCamera = true;

    /**
     * Found in onCreateOptionsMenu, so they are null until the menu is inflated.
     * onPrepareOptionsMenu makes them visible once the call is answered.
     */
    private MenuItem menuFlashLight;
    private MenuItem menuSwitchCamera;

    private boolean isFullscreenEnabled = false;
    private ImageButton toggleFullscreenButton;

    // represents if torch is on
    private boolean isTorchEnabled = false;
    // represents if torch is available on device
    private boolean isTorchAvailable = false;

    private boolean isTanVerified = false;
    // set to true when the call gets answered
    private boolean isCallFinished = false;

    // true if this is a telkotan (is set when verifyActionId is done)
    private boolean isTelkoTan = false;
    /**
     * True from the moment a TAN is sent until its result arrives. Meanwhile the close and back
     * buttons do nothing, and failure navigation in finishWithResult is skipped.
     */
    private boolean isInTanVerification = false;

    private String apiUrlLabel = "";

    // the average waiting time in seconds, from the hold the line progress
    private int averageWaitingTime = 0;
    // the queue position, from the hold the line progress
    private int queuePosition = 0;

    private JSONObject apiUrlContext;

    /**
     * Environment derived from the raw action id. Any environment other than PRODUCTION shows its
     * name as the toolbar subtitle and keeps an empty title instead of hiding the title area.
     */
    private EWebIDEnv selectedEnv;

    /**
     * Activity-scoped model holding the verification result, the SDK instance, the service
     * container and the message passed to the input screen. It is assigned in onCreate only when
     * an activity is present.
     */
    private MainViewModel mainViewModel = null;

    // contains true if the call gets successfully answered
    private boolean callIsAnswered = false;
    /**
     * Set once a success result has been routed, or a declined identification has been shown.
     * After that, finishWithResult ignores non-success calls, and the hang-up states skip their
     * failure handling.
     */
    private boolean alreadyFinishedWithSuccess = false;

    /**
     * SDK call handle. It stays null when the verification result has no status or when creating
     * the call throws, and then no call is started.
     */
    private IVideoCallStateListener videoCall = null;

    /**
     * Running TAN verification, kept so onDestroyView can cancel it if it is still unfinished.
     */
    private AsyncTask<UserActionInfo, Void, AsyncTaskResult<VerifyTanResult>> verifyTanTask;


    /**
     * Created at the start of onCreateView, because even the early error path navigates through
     * it. Every screen change in this class goes through this helper.
     */
    private NavHelper navHelper;

    private static int PERMISSON_REQUESTCODE = 1234;

    /**
     * Confirmation dialogs from the close button and the back button, kept so dismissDialogs can
     * close them before an error dialog or a navigation.
     */
    private AlertDialog hangupPressedDialog = null;
    private AlertDialog backPressedDialog = null;

    /**
     * True while EditTextInputAnimator is typing an SMS TAN into the field; a press of the confirm
     * button in that time waits 1500 ms before verifying.
     */
    private boolean editTextInputAnimatorIsRunning = false;

    /**
     * Lets the queue alarm play at most once per startCall, which resets it.
     */
    private boolean positionSoundAlreadyPlayed = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentActivity activity = getActivity();

        OurLog.d("test-restart", "VideoCallFragment.onCreate activity=" + activity);

        if (activity != null) {

            // Scoped to the activity, so the model outlives this fragment and carries the
            // verification result from the earlier screens.
            mainViewModel = new ViewModelProvider(getActivity()).get(MainViewModel.class);
            // Clears any earlier message, so the input screen only shows one set by a failure of
            // this call.
            mainViewModel.setLocalizedVideoCallInfoMessage(null);
            OurLog.d("test-restart", "VideoCallFragment.onCreate mainViewModel.justCreated=" + ( mainViewModel.wasJustCreated() ? "true" : "false" ) );

            //checking if flashlight feature is available on device (for some it is not)
            isTorchAvailable = activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

            // Wakes the screen and keeps it on for the whole call; the fullscreen flag and the
            // immersive sticky flags hide the status and navigation bars.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            //noinspection deprecation
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }

        // Needed so the fragment's onCreateOptionsMenu, onPrepareOptionsMenu and
        // onOptionsItemSelected are called for the call menu.
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        navHelper = new NavHelper(this);

        FragmentActivity activity = getActivity();

        // Registers under a fixed key that onDestroyView removes again; MainActivity passes system
        // back presses to onBackPressed while this is registered.
        if (activity != null) {
            ((MainActivity) activity).addSystemBackButtonPressedListener("VideoCallFragment", this);
        }

        OurLog.d("test-restart", "VideoCallFragment.onCreateView activity=" + activity);

        View mainView = inflater.inflate(R.layout.frag_video_call, null);

        VerifyActionIdInternalResult verifyActionIdInternalResult = mainViewModel.getLastVerifyActionIdInternalResult();

        // Without a user action status there is no video call info to create a call from. The user
        // gets a dialog whose button navigates up, and the views are returned unbound, with no
        // listeners and no call.
        if (mainViewModel.getLastVerifyActionIdInternalResult() == null ||
                mainViewModel.getLastVerifyActionIdInternalResult().getUserAction() == null ||
                mainViewModel.getLastVerifyActionIdInternalResult().getUserAction().getUserActionStatus() == null)
        {
            dismissDialogs();
            new OurAlertDialogBuilder(getActivity(),R.style.AlertDialogTheme)
                .setTitle(R.string.no_verify_result_status_title)
                .setMessage(R.string.no_verify_result_status_message)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        navHelper.navigateUp();
                    }})
                .show();

            return mainView;
        }


        actionId = verifyActionIdInternalResult.getUserAction().getActionId();
        rawActionId =  mainViewModel.getRawActionId();

        // Telkotan is recognised by a skipped first ident TAN. Such actions never show the TAN
        // input and count as successful when the agent hangs up.
        isTelkoTan = verifyActionIdInternalResult.getInternalConfiguration().getFirstIdentTanMode() == EFirstIdentTanMode.TAN_SKIPPED;

        // After any catch below, videoCall stays null. Each catch sets its message and navigates
        // back; the view setup still runs, but the call is not started.
        try {
            // The call is built from the user action and its video call info; a null result is
            // thrown as VideoCallInfoExpiredException, so it is handled the same way as expired
            // info.
            videoCall = mainViewModel.getWebIdMobileAppInternalSdk().createCall(
                activity,
                verifyActionIdInternalResult.getUserAction(),
                verifyActionIdInternalResult.getUserAction().getUserActionStatus().getVideoCallInfo());

            if (videoCall == null) {
                throw new VideoCallInfoExpiredException();
            }

            // Both listeners are registered before startCall, so no state change is lost;
            // removeCallListeners detaches them again.
            videoCall.addStateChangedListener(this);
            videoCall.addHoldTheLineProgressChangedListener(this);

        } catch (CallcenterIsClosedException e) {
            // The next opening time is formatted with the pattern from resources and added to the
            // localized prefix; here it keeps the offset the SDK returned, whereas startCall
            // converts it to the device's offset first.
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern( getResources().getString(R.string.callcenter_nextopen_format) );
            String nextOpeningTime = e.getNextOpening().format(formatter);

            dismissDialogs();
            mainViewModel.setLocalizedVideoCallInfoMessage(getResources().getString(R.string.callcenter_nextopen) + nextOpeningTime);
            navHelper.navigateFromHere(()->R.id.action_fragmentVideoCall_to_fragmentInputActionId);

        } catch (VideoCallInfoExpiredException e) {
            dismissDialogs();
            mainViewModel.setLocalizedVideoCallInfoMessage(getResources().getString(R.string.video_call_info_expired));
            navHelper.navigateFromHere(()->R.id.action_fragmentVideoCall_to_fragmentInputActionId);

        } catch (SecurityException e) {
            dismissDialogs();
            mainViewModel.setLocalizedVideoCallInfoMessage(getResources().getString(R.string.cam_micro_message));
            navHelper.navigateFromHere(()->R.id.action_fragmentVideoCall_to_fragmentInputActionId);
        }

        // Label shown in the header, the raw action id without its environment prefix.
        String actionIdLabel = EWebIDEnv.removePrefixFromActionId(rawActionId);

        toolbar = mainView.findViewById(R.id.callToolbar);

        selectedEnv = EWebIDEnv.retrieveEnvFromActionId(rawActionId);
        // Marks test environments visibly; production shows no subtitle.
        if ( selectedEnv != EWebIDEnv.PRODUCTION) {
            // add env to toolbar
            toolbar.setSubtitle(selectedEnv.getName());
            toolbar.setSubtitleTextColor(getResources().getColor(R.color.colorPrimary));
        }


        // Replaces the activity's action bar with this screen's toolbar, so the title and the call
        // menu appear in it.
        if (activity != null) {
            ((AppCompatActivity) activity).setSupportActionBar(toolbar);
        }


        actionIdText = mainView.findViewById(R.id.actionId);
        actionIdText.setText(actionIdLabel);

        // a trick to align end of text into available space, if there is any
        // ellipsize End has no effect on multiline
        if (actionIdText.getLineCount() > 1) {
            actionIdText.setText(actionIdLabel);
        }

        tanInput = mainView.findViewById(R.id.edittext_taninput);
        tanInput.setOnEditorActionListener(tanInputActionListener);

        callConfirmTan = mainView.findViewById(R.id.callConfirmTan);

        closeButton = mainView.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The click is dropped during a TAN check, so only the verification result decides
                // on hang-up and navigation.
                if (isInTanVerification) return;

                // Kept in a field so dismissDialogs can close it. On yes the call is hung up, the
                // network monitor stopped and all appointment work cancelled; the resulting
                // HUNG_UP_BY_USER state then ends the screen through finishWithResult.
                hangupPressedDialog = new OurAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme)
                    .setTitle(R.string.cancel_identification_title)
                    .setMessage(R.string.cancel_identification_message)
                    .setPositiveButton(R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                OurLog.d("test-restart", "UI closeButton");
                                if (videoCall != null) {
                                    videoCall.hangUp();
                                }
                                stopWebRtcNetworkMonitor();
                                cancelAppointmentHandling();
                            }
                        })
                    .setNegativeButton(R.string.no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // we do nothing
                            }
                        })
                        .show();
            }
        });


        insertTanButton = mainView.findViewById(R.id.callInsertTan);

        holdTheLineText = mainView.findViewById(R.id.holdTheLineProgress);

        actionIdLayout = mainView.findViewById(R.id.actionIdLayout);

        sendTanLayout = mainView.findViewById(R.id.sendTanLayout);

        localVideoView = mainView.findViewById(R.id.localVideo);
        remoteVideoView = mainView.findViewById(R.id.remoteVideo);

        buttonBookAppointment = mainView.findViewById(R.id.buttonBookAppointment);

        // Puts the remote video surface above other surface views in the window, so both renderers
        // can be visible at once.
        remoteVideoView.setZOrderMediaOverlay(true);

        // All three buttons go to this fragment's onClick, which dispatches by view id.
        insertTanButton.setOnClickListener(this);
        callConfirmTan.setOnClickListener(this);
        buttonBookAppointment.setOnClickListener(this);

        // switch the tan button icon with the bottom sheet state
        bottomSheet = mainView.findViewById(R.id.bottom_sheet);
        sheetBehavior = BottomSheetBehavior.from(bottomSheet);

        // Keeps the TAN button's arrow in step with the sheet: an up arrow when collapsed and a
        // down arrow when expanded. Intermediate states leave the icon unchanged.
        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

                Context context = getContext();

                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    if ( context != null ) {
                        insertTanButton.setIcon(context.getResources().getDrawable(R.drawable.ic_expand_less_white_16dp));
                    }
                }

                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    if (context != null) {
                        insertTanButton.setIcon(context.getResources().getDrawable(R.drawable.ic_expand_more_white_16dp));
                    }
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });


        // mirror front cam
        localVideoView.setMirror(isUsingFrontCamera);

        // Appointment booking is offered only when the configuration carries appointment info.
        AppointmentInfo appointmentInfo = mainViewModel.getLastVerifyActionIdInternalResult().getInternalConfiguration().getAppointmentInfo();

        // The threshold is in seconds and is multiplied by 1000; for example, 90 becomes a delay
        // of 90000 ms before the first slot fetch, and the value is also stored in
        // getAppointmenSlotsAfterMilliseconds.
        if ( appointmentInfo != null ) {
            // fetch appointment slots once the waiting time threshold is reached
            getAppointmentSlotsAfter(getAppointmenSlotsAfterMilliseconds = appointmentInfo.getActualWaitingTimeThreshold() * 1000);
        }

        // Started last, so the first state callbacks find the toolbar, texts and sheet already
        // bound. Only a created call is started.
        if (videoCall != null) {
            startCall();
        }

        return mainView;
    }

    /**
     * Delay in milliseconds used for the first slot fetch.
     */
    private int getAppointmenSlotsAfterMilliseconds = 0;
    /**
     * Extra attempts after a failed slot request; with 2, a single fetch round can send up to
     * three requests.
     */
    private final int GETAPPOINT_RETRIES = 2;
    /**
     * One dialog object reused for selection, waiting and success views; null when none is open or
     * after the user closes it.
     */
    private AppointmentsDialog appointmentsDialog = null;
    /**
     * Both tasks are kept so cancelAppointmentHandling can cancel them if they are still running.
     */
    private AsyncTask<UserActionInfo, Void, AsyncTaskResult<GetUserActionAppointmentSlotsResult>> getAppointmentSlotsTask = null;
    private AsyncTask<UserActionInfo, Void, AsyncTaskResult<Void>> confirmAppointmentTask = null;
    /**
     * Reset to the full count by getAppointmentSlotsAfter and by confirmAppointmentFailed, and
     * decremented for each failed request.
     */
    private int retriesLeftForGetAppointmentSlots = GETAPPOINT_RETRIES;
    /**
     * Holds the delayed first fetch; cancelling removes every callback posted to it.
     */
    private Handler getAppointmentsHandler = null;
    /**
     * Latest successful slot result; the dialog is built from it or rebound to it.
     */
    private GetUserActionAppointmentSlotsResult getUserActionAppointmentSlotsResult = null;
    /**
     * Tells the dialog why it is shown again. NONE marks the first fetch, where slots only reveal
     * the booking button instead of opening the dialog.
     */
    private EAppointShowRetryInfo retryInfoState = EAppointShowRetryInfo.NONE;

    private void startCall() {

        // A new call may ring the queue alarm again.
        positionSoundAlreadyPlayed = false;

        // Uses the same three failure paths as onCreateView: each stores a localized message,
        // closes the confirmation dialogs and returns to the action-id input screen.
        try {
            if (videoCall == null) {
                throw new VideoCallInfoExpiredException();
            }
            videoCall.startCall(localVideoView, remoteVideoView);

        } catch (CallcenterIsClosedException e) {
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern( getResources().getString(R.string.callcenter_nextopen_format) );
            // The instant is shifted to the device's current offset before formatting; for
            // example, 08:00+00:00 reads as 10:00 on a device at +02:00.
            String nextOpeningTime = e.getNextOpening().withOffsetSameInstant(OffsetDateTime.now().getOffset()).format(formatter);

            dismissDialogs();
            mainViewModel.setLocalizedVideoCallInfoMessage(getResources().getString(R.string.callcenter_nextopen) + nextOpeningTime);
            navHelper.navigateFromHere(()->R.id.action_fragmentVideoCall_to_fragmentInputActionId);

        } catch (VideoCallInfoExpiredException e) {
            dismissDialogs();
            mainViewModel.setLocalizedVideoCallInfoMessage(getResources().getString(R.string.video_call_info_expired));
            navHelper.navigateFromHere(()->R.id.action_fragmentVideoCall_to_fragmentInputActionId);

        } catch (SecurityException e) {
            dismissDialogs();
            mainViewModel.setLocalizedVideoCallInfoMessage(getResources().getString(R.string.cam_micro_message));
            navHelper.navigateFromHere(()->R.id.action_fragmentVideoCall_to_fragmentInputActionId);
        }
    }

    @Override
    public void onResume() {

        // Reads the call's state again and applies it, so the views match the call after the
        // fragment returns to the foreground, even if callbacks were dropped while it was
        // detached.
        if (videoCall != null) {
            currentState = videoCall.getState();
            decideForVideoStateChanged(currentState);
        }

        super.onResume();
    }

    @Override
    public void onDestroyView() {

        FragmentActivity activity = getActivity();

        ISmsOtpSupportService smsOtpSupportService = mainViewModel.getServiceContainer().getSmsOtpSupportService();

        // Releases the SMS retriever set up in startSMSRetriever once the agent answered.
        smsOtpSupportService.unlinkSmsRetriever();

        OurLog.d("test-restart", "VideoCallFragment.onDestroyView activity=" + activity);

        // An unfinished verification is cancelled with interruption allowed, and the reference is
        // dropped in either case.
        if (verifyTanTask != null) {
            if (verifyTanTask.getStatus() != AsyncTask.Status.FINISHED)
                verifyTanTask.cancel(true);
            verifyTanTask = null;
        }

        if (activity != null) {
            // Shows the action bar again for the next screen, since the answered call may have
            // turned off its title.
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.show();
            }

            ((MainActivity) activity).removeSystemBackButtonPressedListener("VideoCallFragment");
         }

        // stop the queue position sound
        stopSound();

        // hang-up call
        if (videoCall != null) {
            OurLog.d("test-restart", "  removeCallListeners and hangUp start");
            // Listeners are removed before hangUp, so the hang-up's state change is not delivered
            // to this fragment and cannot start a navigation while the view is being torn down.
            removeCallListeners();
            videoCall.hangUp();
            OurLog.d("test-restart", "  removeCallListeners and hangUp end");
        }

        stopWebRtcNetworkMonitor();

        // The slot fetch scheduled in onCreateView, a running task and the dialog go with the view.
        cancelAppointmentHandling();

        super.onDestroyView();
    }

    /**
     * Detaches both SDK listeners; videoCall must be non-null here.
     */
    private void removeCallListeners() {
        videoCall.removeStateChangedListener(this);
        videoCall.removeHoldTheLineProgressChangedListener(this);
    }

    /**
     * Stops the WebRTC network monitor singleton; each hang-up path in this class calls this after
     * hanging up.
     */
    private void stopWebRtcNetworkMonitor() {
        OurLog.d("test-restart", "  org.webrtc.NetworkMonitor.stopMonitoring start");
        NetworkMonitor.getInstance().stopMonitoring();
        OurLog.d("test-restart", "  org.webrtc.NetworkMonitor.stopMonitoring end");
    }

    @Override
    public void onDetach() {

        super.onDetach();

        FragmentActivity activity = getActivity();

        if (activity != null) {
            // Shows the action bar again after the fragment leaves its activity.
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Resolves a string resource by its name at runtime within the app's package and returns a
     * fixed text when detached. An unknown name gives identifier 0, for which getString throws
     * Resources.NotFoundException.
     */
    private String getStringFromResourcesByName(String aString) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return "unknown resource";
        }
        String packageName = activity.getPackageName();
        return (getString(getResources().getIdentifier(aString, "string", packageName)));

    }

    // Executed by confirm button
    private void verifyTan(final UserActionInfo userActionInfo, final String tanInput) {

        // Needs a context for the progress dialog and the resource strings; without one nothing is
        // sent.
        if (getContext() == null) return;

        progressDialog = ProgressDialog.show(getActivity(), getResources().getString(R.string.please_wait), getResources().getString(R.string.tan_will_be_confirmed));

        // Set before the task starts, so the back button, the close button and failure navigation
        // stay blocked until the callback clears the flag.
        isInTanVerification = true;

        // ApiHelper runs the check in a background task and hands the result to this callback; the
        // task is kept for cancellation in onDestroyView.
        verifyTanTask = ApiHelper.verifyTanInTask(mainViewModel.getWebIdMobileAppInternalSdk(), userActionInfo, tanInput, new IOnPostExecuteCallback<AsyncTaskResult<VerifyTanResult>>() {
            @Override
            public void onPostExecute(AsyncTaskResult<VerifyTanResult> verifyTanResultAsyncTaskResult) {

                EApiResult status = verifyTanResultAsyncTaskResult.getApiResult();
                VerifyTanResult result = verifyTanResultAsyncTaskResult.getResult();

                // Cleared first, so a failed check leaves no stale status for the result screens;
                // only a successful check stores a new one.
                mainViewModel.setLastUserActionStatus(null);

                isInTanVerification = false;

                if (progressDialog != null) {

                    if (getActivity() == null) return;

                    // The dismissal is posted to the UI thread, and the field is cleared there.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    });
                }


                // On IO_FAILURE the user can retry with the same user action and TAN, which shows
                // a new progress dialog; any other failure shows the status's own message. The
                // call keeps running in both cases.
                if (status != EApiResult.SUCCESS) {

                    if (getActivity() == null) return;

                    if (status == EApiResult.IO_FAILURE) {

                        new OurAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme)
                            .setTitle(R.string.error_title)
                            .setMessage(R.string.network_error_message)
                            .setPositiveButton(R.string.retry_button,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        verifyTan(userActionInfo, tanInput);
                                    }
                                })
                            .setNegativeButton(R.string.cancel_button,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                })
                            .show();

                    } else {

                        new OurAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme)
                            .setTitle(R.string.error_title)
                            .setMessage(status.getMessageID())
                            .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            })
                            .show();
                    }

                } else {
                    // Stored in the field because decideResultPage reads it later to choose the
                    // expired or cancelled pages.
                    identState = result.getUserActionStatus().getIdentState();

                    EUserActionTanState identTanState = result.getUserActionStatus().getIdentTanState();

                    mainViewModel.setLastUserActionStatus(result.getUserActionStatus());

                    // A declined identification sets alreadyFinishedWithSuccess before navigating,
                    // so when the hang-up below reports HUNG_UP_BY_USER,
                    // decideForVideoStateChanged skips its failure handling. The call is hung up
                    // only if neither side has already hung up.
                    if (identState == EUserActionIdentState.UNSUCCESSFUL) {

                        alreadyFinishedWithSuccess = true;

                        // show decline page
                        navHelper.navigateFromHere(()->R.id.action_fragmentVideoCall_to_fragmentDecline);

                        // now hang up without any result dialog etc

                        if (currentState != EVideoCallState.HUNG_UP_BY_USER && currentState != EVideoCallState.HUNG_UP_BY_AGENT) {
                            OurLog.d("test-restart", "hangUp situation 1");
                            videoCall.hangUp();
                            stopWebRtcNetworkMonitor();
                        }

                    } else if (identState == EUserActionIdentState.SUCCESSFUL ||
                        identTanState == EUserActionTanState.SET_AND_VERIFIED) {

                        // Either a successful identification or a verified TAN counts as success.
                        String verifyMessage = getResources().getString(R.string.tan_verified_message);

                        Toast toast = Toast.makeText(getActivity(), verifyMessage, Toast.LENGTH_LONG);
                        toast.show();

                        // finishWithResult removes the call listeners first, so the hang-up that
                        // follows reports no state back to this fragment.
                        finishWithResult(SUCCESS_SENDTAN, true);

                        if (currentState != EVideoCallState.HUNG_UP_BY_USER && currentState != EVideoCallState.HUNG_UP_BY_AGENT) {
                            OurLog.d("test-restart", "hangUp situation 2");
                            videoCall.hangUp();
                            stopWebRtcNetworkMonitor();
                        }

                    } else {
                        // Any other state is finished as success with the NOSUCCESS_SENDTAN key,
                        // which leads to the action status screen.
                        finishWithResult(NOSUCCESS_SENDTAN, true);

                        if (currentState != EVideoCallState.HUNG_UP_BY_USER && currentState != EVideoCallState.HUNG_UP_BY_AGENT) {
                            OurLog.d("test-restart", "hangUp situation 3");
                            videoCall.hangUp();
                            stopWebRtcNetworkMonitor();
                        }
                     }
                }
            }
        });
    }


    /**
     * Failure shorthand. Callers pass the state name as whoFinished, and only the failure branch
     * runs.
     */
    private void finishWithResult(String whoFinished) {
        finishWithResult(whoFinished, false);
    }

    private void finishWithResult(String whoFinished, boolean success) {

        // The listeners are removed before any other check, even when the call is ignored, so the
        // first finish ends all later state and progress callbacks.
        removeCallListeners();
        Context context = getContext();

        Log.d(LOGTAG, "finishWithResult whoFinished: " + whoFinished + " success:" + success);

        // ignore non-success after success
        if (success == false && alreadyFinishedWithSuccess) {
            Log.d(LOGTAG, "finishWithResult ignored alreadyFinishedWithSuccess");
            return;
        }

        // Success is recorded before navigating, so any later failure report is dropped by the
        // check above.
        if (success) {
            alreadyFinishedWithSuccess = true;

            // Telkotan, reached when the agent hangs up, goes straight to the action status
            // screen.
            if (whoFinished.equals(SUCCESS_TELKOTAN)) {
                navHelper.navigateFromHere(()->R.id.action_fragmentVideoCall_to_fragmentActionStatus);

            } else if (whoFinished.equals(SUCCESS_SENDTAN)) {

                // A missing flag counts as false. When it is true, the action status screen is
                // shown; otherwise decideResultPage picks the screen from the states.
                boolean waitUntilConfirmedByAgent = mainViewModel.getLastVerifyActionIdInternalResult().getInternalConfiguration().getWaitUntilConfirmedByAgent() != null
                        && mainViewModel.getLastVerifyActionIdInternalResult().getInternalConfiguration().getWaitUntilConfirmedByAgent();

                if (waitUntilConfirmedByAgent) {
                    navHelper.navigateFromHere(()->R.id.action_fragmentVideoCall_to_fragmentActionStatus);

                } else {
                    // with success and without agent: decideResultPage
                    decideResultPage();
                }

            } else if (whoFinished.equals(NOSUCCESS_SENDTAN)) {
                navHelper.navigateFromHere(()->R.id.action_fragmentVideoCall_to_fragmentActionStatus);
            }

        } else { // failure

            // A failure that arrives during TAN verification leaves the navigation to the
            // verification result.
            if (isInTanVerification) {
                Log.d(LOGTAG, "finishWithResult ignore navigation, because isInTanVerification=true");
                return;
            }

            // Closes open confirmation dialogs before leaving for the input screen.
            dismissDialogs();

            if ( appointmentsDialog != null && appointmentsDialog.isShowing() ) {
                // if appointment dialog is shown we can lean back, the result will continue in confirmAppointmentSuccess
                return;
            }

            // The message is shown on the action-id input screen after navigation; it is skipped
            // when detached.
            if ( context != null ) {
                mainViewModel.setLocalizedVideoCallInfoMessage(context.getString(R.string.video_call_info_no_tan_entered));
            }

            navHelper.navigateFromHere(()->R.id.action_fragmentVideoCall_to_fragmentInputActionId);
        }
    }

    /**
     * Relies on verifyTan having stored lastUserActionStatus and identState; it is reached only
     * from the SUCCESS_SENDTAN path, after both are set. Expired and cancelled states win over the
     * action type; for example, a SIG action whose qesState is DOCUMENT_MISSING goes to the
     * start-signature page without a document.
     */
    private void decideResultPage() {

        UserActionStatus lastUserActionStatus = mainViewModel.getLastUserActionStatus();

        EUserActionQesState qesState = lastUserActionStatus.getQesState();

        // get userActionType from actionType
        EUserActionType userActionType = mainViewModel.getLastVerifyActionIdInternalResult().getUserAction().getType();

        if (identState == EUserActionIdentState.EXPIRED || qesState == EUserActionQesState.EXPIRED) {
            navHelper.navigateFromHere(()->R.id.action_fragmentActionStatus_to_fragmentExpired);

        } else if (identState == EUserActionIdentState.CANCELED || qesState == EUserActionQesState.CANCELED) {
            navHelper.navigateFromHere(()->R.id.action_fragmentActionStatus_to_fragmentCancelled);

        } else if (userActionType == EUserActionType.SIG) {
            // For signatures: NOT_APPLICABLE goes to the action status screen, any state other
            // than SUCCESSFUL to one of the start-signature pages, and SUCCESSFUL to the signature
            // redirect.
            if (qesState == EUserActionQesState.NOT_APPLICABLE) {
                navHelper.navigateFromHere(()->R.id.action_fragmentVideoCall_to_fragmentActionStatus);

            } else if (qesState != EUserActionQesState.SUCCESSFUL) {

                if (qesState == EUserActionQesState.DOCUMENT_MISSING) {
                    navHelper.navigateFromHere(()->R.id.action_fragmentVideoCall_to_fragmentStartSigNoDoc);
                } else {
                    navHelper.navigateFromHere(()->R.id.action_fragmentVideoCall_to_fragmentStartSig);
                }

            } else {
                navHelper.navigateFromHere(()->R.id.action_fragmentVideoCall_to_fragmentSigRedirect);
                navHelper.navigateFromHere(()->R.id.action_fragmentVideoCall_to_fragmentActionStatus);
            }

        } else if (userActionType == EUserActionType.CERT) {

            // A certificate with a missing document or a pending signature goes to the
            // start-certificate page; every other state goes to the action status screen.
            if (qesState == EUserActionQesState.DOCUMENT_MISSING || qesState == EUserActionQesState.PENDING) {
                navHelper.navigateFromHere(()->R.id.action_fragmentVideoCall_to_startCertFragment);

            } else {
                navHelper.navigateFromHere(()->R.id.action_fragmentVideoCall_to_fragmentActionStatus);
            }

        } else { // IDENT

            // Any other action type is treated as identification, and a post-process continue link
            // selects the customized success page.
            if (lastUserActionStatus.getIdentPostProcessContinueLink() != null) {
                navHelper.navigateFromHere(()->R.id.action_fragmentVideoCall_to_fragmentSuccessCustomized);

            } else {
                navHelper.navigateFromHere(()->R.id.action_fragmentVideoCall_to_fragmentSuccessStandard);
            }
        }
    }


    /**
     * If the call state changed
     *
     * @param currentState the new video call state
     * @param oldValue the previous video call state
     */
    @Override
    public void stateChanged(final EVideoCallState currentState, final EVideoCallState oldValue) {
        // SDK callback for each state change; the old value is only logged.
        Log.d(LOGTAG, "video call state changed " + oldValue +" -> "+ currentState);

        // Stored so onResume and the TAN result can tell whether the call has already been hung
        // up.
        this.currentState = currentState;
        decideForVideoStateChanged(currentState);
    }


    /**
     * Maps a call state to UI work and navigation. onResume calls it too, so the branches are
     * repeated for the current state when the fragment resumes. Several branches post their view
     * changes with runOnUiThread.
     */
    private void decideForVideoStateChanged(final EVideoCallState newValue) {

        // States arriving while detached are dropped; onResume applies the call's current state
        // later.
        if (getActivity() == null) return;

        switch (newValue) {
            // Fresh call: the toolbar says a secure connection is being set up.
            case NEW:
                toolbar.setTitle(getResources().getString(R.string.secure_connection_will_be_established));
                break;

            // While queued, the hold text shows the same connection message until queue progress
            // replaces it.
            case IN_QUEUE:

               if (getActivity() == null) return;

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        holdTheLineText.setText(getResources().getString(R.string.secure_connection_will_be_established));
                        holdTheLineText.setVisibility(View.VISIBLE);
                    }
                });
                break;

            // Remote video is revealed only once the remote media stream exists.
            case MEDIA_STREAM_REMOTE_CREATED:

                if (getActivity() == null) return;

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        remoteVideoView.setVisibility(View.VISIBLE);
                    }
                });
                break;

            case CALL_GET_ANSWERED:

                if (getActivity() == null) return;

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null || getResources() == null) return;

                        // Only sets isCallFinished; the answered-call UI is built when
                        // IN_CALL_WITH_AGENT arrives.
                        isCallFinished = true;

                    }
                });
                break;

            case IN_CALL_WITH_AGENT:

                // The queue alarm is stopped before the activity check, so it stops even when
                // detached.
                stopSound();

                if (getActivity() == null) return;

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (getActivity() == null || getResources() == null) return;

                        // Waiting has ended, so the pending slot fetch, the dialog and any booking
                        // are cancelled, and the booking button disappears.
                        cancelAppointmentHandling();

                        buttonBookAppointment.setVisibility(View.GONE);

                        // Read by onPrepareOptionsMenu; the invalidation below makes the camera
                        // and flashlight items appear.
                        callIsAnswered = true;

                        if ( selectedEnv != EWebIDEnv.PRODUCTION) {
                            toolbar.setTitle("");

                        } else {
                            // hide the toolbarTitle, but allow us to add a logo (goes always visibly to the right)
                            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

                            if (actionBar != null) {
                                actionBar.setDisplayShowTitleEnabled(false);
                            }
                        }

                        // recreate options menu
                        getActivity().invalidateOptionsMenu();

                        holdTheLineText.setVisibility(View.GONE);

                        // The collapsed sheet peeks exactly the action id row; the TAN area below
                        // it appears when the user expands the sheet.
                        sheetBehavior.setPeekHeight(actionIdLayout.getHeight());
                        sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

                        // show the tan input fields on bottom (only if we have real tan)
                        if (!isTelkoTan) {
                            insertTanButton.setVisibility(View.VISIBLE);
                            sendTanLayout.setVisibility(View.VISIBLE);
                        }

                        // Forces a new layout after the peek height and visibility changes.
                        bottomSheet.requestLayout();

                        // start smsTan retriever
                         startSMSRetriever();
                    }
                });
                break;

            case CALL_DISCONNECTED:

                // A lost connection is treated as the end of the call: it is hung up and the
                // network monitor stopped.
                OurLog.d("test-restart", "hangUp situation 4");
                videoCall.hangUp();
                stopWebRtcNetworkMonitor();
                break;

            case HUNG_UP_BY_AGENT:

                if (getActivity() == null) return;

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                         // For telkotan the agent's hang-up is the success signal; otherwise it is
                         // a failure, unless a success result has already been shown.
                         if (isTelkoTan) {

                            finishWithResult(SUCCESS_TELKOTAN, true);

                        } else {

                            // do nothing, if result page is already shown

                            if (!alreadyFinishedWithSuccess) {
                                finishWithResult(newValue.toString());
                            }
                        }
                    }
                });

                break;

            case FAILED_INIT:

                // An init failure finishes at once, without an error dialog.
                finishWithResult(newValue.toString());
                break;

            case FAILED_INTERNAL_ERROR:
            case FAILED_UNKNOWN_ERROR:

            case FAILED_CALL_ADDRESS_NOT_FOUND:
            case FAILED_HOLD_THE_LINE_TIMEOUT_REACHED:

                // Any of these errors closes the confirmation dialogs and shows an error dialog;
                // only its OK button finishes the call as a failure, which returns to the input
                // screen.
                if (getActivity() == null) return;

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        dismissDialogs();

                        new OurAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme)
                            .setTitle(R.string.error_title)
                            .setMessage(R.string.videocall_cannot_connect)
                            .setPositiveButton(R.string.ok_button, (dialog, which) -> {

                                finishWithResult( newValue.toString() );
                             })
                            .show();
                    }
                });

                break;

            case HUNG_UP_BY_USER:

                // user cliked ok at appointment dialog or User can hang up previously
                // at call (close button)

                if ( !alreadyFinishedWithSuccess ) {
                    //  do nothing if result already finished with success (unsuccessful dialog etc)

                    finishWithResult(newValue.toString());
                }

                break;
            default:
                break;
        }
    }

    private void playSound() {

        // Plays once per call start; later next-in-queue updates stay silent.
        if (positionSoundAlreadyPlayed) return;

        FragmentActivity activity = getActivity();

        if (activity == null) return;

        positionSoundAlreadyPlayed = true;
        // Marked as played before playing, so repeated progress updates cannot start it again.
        SoundHelper.playSound( activity, SoundHelper.SoundType.ALARM, 10000 );
    }

    private void stopSound() {
        // Stops whatever SoundHelper is playing; it runs when the agent answers and when the view
        // is destroyed.
        SoundHelper.stopSound();
    }

    /**
     * Registers for SMS only after the agent has answered. Each received message or timeout resets
     * the retriever, and onDestroyView unlinks it.
     */
    private void startSMSRetriever() {

        FragmentActivity activity = getActivity();

        if (activity == null) return;

        ISmsOtpSupportService smsOtpSupportService = mainViewModel.getServiceContainer().getSmsOtpSupportService();

        smsOtpSupportService.setupSmsRetriever(activity, new ISMSReceiveListener() {

            @Override
            public void onSMSReceived(String from, final String message) {

                // An empty message only resets the retriever.
                if (message.length() > 0) {

                    if (sheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                        // Simulating a click reuses onClick, which expands the sheet so the field
                        // is visible while it fills.
                        insertTanButton.performClick();
                    }

                    // write the smstan into tan field
                    editTextInputAnimatorIsRunning = true;
                    new EditTextInputAnimator(message, tanInput, 100, new EditTextInputAnimator.IAnimatonCompletion() {
                        @Override
                        public void onAnimationCompleted() {
                            editTextInputAnimatorIsRunning = false;
                            // After typing ends, the TAN is also shown in a snackbar for 6000 ms.
                            showTANSnackbar(message, 6000);
                        }
                    });
                }

                // reset the sms retriever
                smsOtpSupportService.resetSmsRetriever();
            }
            @Override
            public void onTimeOut() {
                // reset the sms retriever
                smsOtpSupportService.resetSmsRetriever();
            }
        } );
    }

    /**
     * Shows the TAN in an indefinite snackbar that a delayed handler dismisses after
     * durationMillis, for example 6000 ms from the SMS path. Nothing is shown when detached.
     */
    private void showTANSnackbar( String tan, long durationMillis ) {

        FragmentActivity activity = getActivity();

        if (activity == null ) return;

        View contentView = activity.findViewById(android.R.id.content);
        if (contentView == null) return;

        final Snackbar snackbar = Snackbar.make(contentView, getString(R.string.tan_from_sms, tan), Snackbar.LENGTH_INDEFINITE);
        final View view = snackbar.getView();

        // adjust bottom position
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)view.getLayoutParams();
        // The bottom margin of 240 px lifts the snackbar above the bottom sheet's lower area.
        layoutParams.bottomMargin = 240;
        view.setLayoutParams(layoutParams);

        // Empty action text with no listener, so the snackbar shows no action button.
        snackbar.setAction("", null );
        snackbar.show();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                snackbar.dismiss();
            }
        }, durationMillis);
    }

    @Override
    public void progressChanged(final HoldTheLineProgress progress, final HoldTheLineProgress oldValue) {

        Log.d(LOGTAG, "hold the line progress changed " + (oldValue == null ? "null" : oldValue.toString()) +
                " -> " + (progress != null ? progress.toString() : "null"));

        // A null progress changes nothing.
        if (progress == null) return;

        // Stored before the activity check, so the latest values are kept even when the fragment
        // is detached.
        queuePosition = progress.getPositionInQueue();
        averageWaitingTime = progress.getAverageWaitingTimeOfLastHourInSeconds();

        if (getActivity() == null) return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (getActivity() == null || getResources() == null) return;

                // Position 1 shows the next-in-line texts. The alarm plays only when an earlier
                // progress existed, so a user who is first on the very first update hears no
                // sound.
                if (queuePosition == 1) {

                    toolbar.setTitle(getResources().getString(R.string.rtc_progress_next));
                    holdTheLineText.setText(getResources().getString(R.string.hold_the_line_next));

                    // play sound, but only after the first
                    // nextInQueue has been received.
                    if (oldValue != null) {
                        playSound();
                    }

                } else {
                    toolbar.setTitle(getResources().getString(R.string.agent_in_a_moment));

                    // temporary waiting time message
                    if (averageWaitingTime != 0) {

                        // Waits of at least 60 s are rounded to whole minutes: 89 s gives
                        // (89+30)/60 = 1 and 90 s gives 2. A wait of 0 leaves the text unchanged.
                        if (averageWaitingTime < 60) { // less then one minute
                            holdTheLineText.setText(getResources().getString(R.string.temporary_waiting_time_message));

                        } else {

                            // calculate minutes (rounded)
                            int minutes = ((averageWaitingTime + 30) / 60);

                            if (minutes == 1) {
                                holdTheLineText.setText(getResources().getString(R.string.temporary_waiting_time_message));
                            } else {
                                holdTheLineText.setText(getResources().getString(R.string.temporary_waiting_time_message));
                            }
                        }
                    }
                }
            }
        });

    }


    @Override
    public boolean onBackPressed() {

        // Returns true on every path, so the press is always reported as handled and the screen is
        // never left directly.
        Log.d(LOGTAG, "system back button pressed");

        // During TAN verification the press is swallowed without a dialog.
        if ( isInTanVerification) {
            Log.d(LOGTAG, "ignore system back button pressed, in tan verification");
            return true;
        }

        // Same confirmation as the close button; on yes the call is hung up, the monitor stopped
        // and appointment work cancelled, and HUNG_UP_BY_USER then finishes the screen.
        backPressedDialog = new OurAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme)
            .setTitle(R.string.cancel_identification_title)
            .setMessage(R.string.cancel_identification_message)
            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (videoCall != null) {
                        OurLog.d("test-restart", "hangUp situation 5");
                        videoCall.hangUp();
                    }
                    stopWebRtcNetworkMonitor();
                    cancelAppointmentHandling();
                }
            })
            .setNegativeButton(R.string.no,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
            })
            .show();

        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the menu first so it shows only the call configuration items.
        menu.clear();
        inflater.inflate(R.menu.call_configuration_menu, menu);

        menuFlashLight = menu.findItem(R.id.menuFlashlight);
        menuSwitchCamera = menu.findItem(R.id.menuSwitchCam);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        Log.d(LOGTAG, "PREPARE MENU");

        // Items appear only after the agent answers: camera switching needs more than one camera,
        // and the flashlight needs the back camera. This method only ever shows them, never hides
        // them.
        if (callIsAnswered) {

            int availableCameras = videoCall.getAvailableCameras().length;
            if (availableCameras > 1) {
                menuSwitchCamera.setVisible(true);
            }
            if (!isUsingFrontCamera) {
                menuFlashLight.setVisible(true);
            }
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        FragmentActivity activity = getActivity();

        // disabled until call gets answered
        switch (item.getItemId()) {
            // Both items are disabled while the torch is toggled and re-enabled at the end. The
            // flag and icon flip first and are restored if setTorchMode throws
            // IllegalStateException; on a device without flash, or on the front camera, the item
            // is hidden instead.
            case R.id.menuFlashlight:

                item.setEnabled(false);
                menuSwitchCamera.setEnabled(false);

                if (!isUsingFrontCamera) {

                    if (activity != null) {
                        if (!activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                            item.setVisible(false);
                        } else {
                            isTorchEnabled = !isTorchEnabled;
                            if (isTorchEnabled) {
                                item.setIcon(R.drawable.ic_flashlight);

                                try {
                                    videoCall.setTorchMode(true);
                                } catch (IllegalStateException ex) {
                                    // torch could not be switched on
                                    isTorchEnabled = false;
                                    item.setIcon(R.drawable.ic_flashlight_off);
                                }

                            } else {
                                item.setIcon(R.drawable.ic_flashlight_off);

                                try {
                                    videoCall.setTorchMode(false);
                                } catch (IllegalStateException ex) {
                                    // torch could not be switched off
                                    isTorchEnabled = true;
                                    item.setIcon(R.drawable.ic_flashlight);
                                }
                            }
                        }
                    }

                } else {
                    item.setVisible(false);
                }

                item.setEnabled(true);
                menuSwitchCamera.setEnabled(true);
                return true;

            case R.id.menuSwitchCam:

                // Disabled until the delayed runnable below re-enables it 2000 ms later, which
                // limits how fast the user can switch again.
                menuSwitchCamera.setEnabled(false);

                // if torch is currently on, turn it off
                if (!isUsingFrontCamera && isTorchEnabled) {
                    isTorchEnabled = false;

                    menuFlashLight.setIcon(R.drawable.ic_flashlight_off);

                    try {
                        videoCall.setTorchMode(false);
                    } catch (IllegalStateException ex) {
                        // error switching toggleTorch off
                    }
                }

                // Leaving the back camera hides the flashlight item; the delayed runnable shows it
                // again only if the new camera is the back one.
                if (!isUsingFrontCamera) {
                    menuFlashLight.setVisible(false);
                }

                // Flipped before switchCamera is called, so the delayed runnable and the mirroring
                // below use the new camera side.
                isUsingFrontCamera = !isUsingFrontCamera;

                // CASE: user switch camera's too fast before camera was
                // initialized
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        menuSwitchCamera.setEnabled(true);
                        menuFlashLight.setVisible(!isUsingFrontCamera);
                    }
                }, 2000);

                try {

                    videoCall.switchCamera();

                } catch (IllegalStateException ex) {
                    // error switching camera
                    Log.d(LOGTAG, "ERROR SWITCH");
                }

                // Mirroring follows the camera, so the local preview is mirrored only for the
                // front camera.
                localVideoView.setMirror(isUsingFrontCamera);

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showStatus() {
        Log.d(LOGTAG, "CAM=" + (isUsingFrontCamera ? "FRONT" : "BACK" ) + "  FLASH=" + (menuFlashLight.isVisible() ? ( isTorchEnabled ? "ON" :"OFF" ) : "NOT VISIBLE" ));
    }

    @Override
    public void onClick(View v) {

        // after pressing the key on the lower right, show or hide the bottom drawer
        if (v.getId() == R.id.callInsertTan) {

            // Any state other than expanded, including dragging or settling, expands the sheet;
            // only an expanded sheet collapses.
            if (sheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

            } else {
                sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }

        } else if (v.getId() == R.id.callConfirmTan) {

            if ( editTextInputAnimatorIsRunning) {

                // wait some time so that we see the tan in the tan-field
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doVerifyTan();
                    }
                }, 1500);

            } else {
                doVerifyTan();
            }

        } else if (v.getId() == R.id.buttonBookAppointment) {

            // Resets mockCount so the timed booking sequence starts again, then disables the
            // button; the dialog's cancel action enables it again.
            mockCount = 0;
            showAppointmentsDialog();
            buttonBookAppointment.setEnabled( false);
        }
    }

    /**
     * Verifies the field's text against the current user action; an empty field shows a dialog
     * instead and sends nothing.
     */
    private void doVerifyTan() {

        VerifyActionIdInternalResult verifyActionIdInternalResult = mainViewModel.getLastVerifyActionIdInternalResult();

        if (tanInput.length() > 0) {
            verifyTan(verifyActionIdInternalResult.getUserAction(), tanInput.getText().toString() );
        } else {
            // no tan entered

            if (getActivity() == null) return;

            new OurAlertDialogBuilder(getActivity(),R.style.AlertDialogTheme)
                .setTitle(R.string.canceled_title)
                .setMessage(R.string.call_tan_no_tan_insert)
                .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }}).show();
        }
    }


    /**
     * Resets the retry budget and posts the first fetch on a new Handler bound to the current
     * thread's looper, after the given delay.
     */
    private void getAppointmentSlotsAfter(int afterMilliSeonds) {

        retriesLeftForGetAppointmentSlots = GETAPPOINT_RETRIES;

        getAppointmentsHandler = new Handler();
        getAppointmentsHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // make sure that the retry state is unknown, because
                // waitingtime will start
                retryInfoState = EAppointShowRetryInfo.NONE;
                // The first fetch runs with NONE, so any slots found only reveal the booking
                // button.
                getAppointmentSlots();
            }
        }, afterMilliSeonds);
    }

    /**
     * Stops every appointment activity: the pending timer, a running slot fetch, an open dialog
     * and a running booking. This runs on hang-up, once the agent answers and when the view is
     * destroyed.
     */
    private void cancelAppointmentHandling() {

        // Drops the delayed first fetch, if it has not run yet.
        if ( getAppointmentsHandler != null ) {
            getAppointmentsHandler.removeCallbacksAndMessages(null);
            getAppointmentsHandler = null;
        }

        if ( getAppointmentSlotsTask != null ) {
            if (getAppointmentSlotsTask.getStatus() != AsyncTask.Status.FINISHED) {
                getAppointmentSlotsTask.cancel(true);
            }
            getAppointmentSlotsTask = null;
        }

        // The dialog reference is cleared only when the dialog was showing; a hidden dialog object
        // stays for reuse.
        if ( appointmentsDialog != null ) {
            if (appointmentsDialog.isShowing()) {
                appointmentsDialog.dismiss();
                appointmentsDialog = null;
            }
        }

        if ( confirmAppointmentTask != null ) {
            if (confirmAppointmentTask.getStatus() != AsyncTask.Status.FINISHED) {
                confirmAppointmentTask.cancel(true);
            }
            confirmAppointmentTask = null;
        }

    }

    // alows only 3 Tries
    private void getAppointmentSlots() {

        // Runs only with a verified user action; otherwise nothing is fetched and no retry is
        // counted.
        if ( mainViewModel != null &&
            mainViewModel.getLastVerifyActionIdInternalResult() != null &&
            mainViewModel.getLastVerifyActionIdInternalResult().getUserAction() != null ) {

            UserActionInfo userActionInfo = mainViewModel.getLastVerifyActionIdInternalResult().getUserAction();

            getAppointmentSlotsTask = ApiHelper.getAppointmentSlotsInTask(mainViewModel.getWebIdMobileAppInternalSdk(), userActionInfo, new IOnPostExecuteCallback<AsyncTaskResult<GetUserActionAppointmentSlotsResult>>() {

                @Override
                public void onPostExecute(AsyncTaskResult<GetUserActionAppointmentSlotsResult> getUserActionAppointmentSlotsResultAsyncTaskResult) {

                    EApiResult apiResult = getUserActionAppointmentSlotsResultAsyncTaskResult.getApiResult();

                    // A success with no slots changes nothing. With slots, the first round only
                    // shows the booking button, while a round started after an unavailable slot
                    // reopens the dialog with the new slots.
                    if (apiResult == EApiResult.SUCCESS ) {
                        if ( getUserActionAppointmentSlotsResultAsyncTaskResult.getResult() != null ) {

                            getUserActionAppointmentSlotsResult = getUserActionAppointmentSlotsResultAsyncTaskResult.getResult();

                            if ( getUserActionAppointmentSlotsResult.getAppointmentSlots().size() > 0 ) {
                                if (retryInfoState == EAppointShowRetryInfo.NONE ) {
                                    buttonBookAppointment.setVisibility(View.VISIBLE);

                                } else {
                                    // redisplay dialog in selection mode if dialog already displayed
                                    showAppointmentsDialog();
                                }
                            }
                        }
                    } else {

                        // Each failure retries at once and lowers the counter; once it reaches
                        // zero the failure is dropped silently and the booking button stays as it
                        // was.
                        if (retriesLeftForGetAppointmentSlots > 0) {
                            retriesLeftForGetAppointmentSlots--;
                            // retry
                            getAppointmentSlots();
                        }
                    }
                }
            });
        }
    }

    /**
     * Creates the dialog from the latest slot result or rebinds the existing one, then shows the
     * selection view with the current retry info.
     */
    private void showAppointmentsDialog() {

        if (appointmentsDialog == null) {
            appointmentsDialog = new AppointmentsDialog(getContext(), getUserActionAppointmentSlotsResult);

        } else {
            appointmentsDialog.bindAppointmentSlots(getContext(), getUserActionAppointmentSlotsResult);
        }

        // set appointments dialog callbacks
        if ( appointmentsDialog != null ) {
            appointmentsDialog.showSelectAppointment(actionSelectAppointment, retryInfoState);
        }
    }

    /**
     * A booking maps three outcomes: success hangs up and shows the confirmation,
     * APPOINTMENT_NOT_AVAILABLE fetches fresh slots, and any other result returns to selection
     * with a technical-failure hint.
     */
    private void confirmAppointment(AppointmentSlot appointmentSlot) {

        UserActionInfo actionInfo = mainViewModel.getLastVerifyActionIdInternalResult().getUserAction();

        if ( useMockConfirmAppointment ) {
            mockConfirmAppointment();

        } else {
            confirmAppointmentTask = ApiHelper.confirmAppointmentInTask(mainViewModel.getWebIdMobileAppInternalSdk(), actionInfo, appointmentSlot, new IOnPostExecuteCallback<AsyncTaskResult<Void>>() {
                @Override
                public void onPostExecute(AsyncTaskResult<Void> asyncTaskResultVoid) {

                    if (asyncTaskResultVoid.getApiResult() == EApiResult.SUCCESS) {
                        confirmAppointmentSuccess();

                    } else if (asyncTaskResultVoid.getApiResult() == EApiResult.APPOINTMENT_NOT_AVAILABLE) {
                        confirmAppointmentFailed(false);

                    } else {
                        confirmAppointmentFailed(true);
                    }
                }
            });
        }
    }

    private static int mockCount = 0;
    /**
     * Each step reports after 5000 ms: the first call fails technically, the second reports the
     * slot as unavailable, and the third succeeds and resets the count. The count is static, so it
     * is shared by every instance.
     */
    private void mockConfirmAppointment() {

        mockCount++;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (mockCount == 1) {
                    confirmAppointmentFailed(true);

                } else if (mockCount == 2) {
                    confirmAppointmentFailed(false);

                } else {
                    confirmAppointmentSuccess();
                    mockCount = 0;
                }
            }
        }, 5000);

    }

    /**
     * Hangs up before showing the success view. The resulting HUNG_UP_BY_USER reaches
     * finishWithResult as a failure, which returns early because the dialog is showing, so
     * navigation waits for the dialog's OK button.
     */
    private void confirmAppointmentSuccess() {

        // hang up here
        if ( videoCall != null ) {
            OurLog.d("test-restart", "hangUp situation 6");
            videoCall.hangUp();
        }
        stopWebRtcNetworkMonitor();

        // appointment is booked, show dialog then -> continue only after the ok button is pressed
        if (appointmentsDialog != null) {
            appointmentsDialog.showConfirmationSuccess(actionConfirmSuccess );
        }
    }

    private void confirmAppointmentFailed( boolean technical ) {

        // A technical failure keeps the dialog open in selection mode with the technical hint and
        // the old slots.
        if (technical) {
            if ( appointmentsDialog != null ) {
                appointmentsDialog.showSelectAppointment(actionSelectAppointment, EAppointShowRetryInfo.FAILED_TECHNICAL);
            }
        } else {
            // call get appointment slots again
            retryInfoState = EAppointShowRetryInfo.FAILED_APPOINTMENT_NOT_AVAILABLE;
            retriesLeftForGetAppointmentSlots = GETAPPOINT_RETRIES;
            getAppointmentSlots();
        }
    }

    /**
     * Ends the screen after a booking: the button is hidden and the user returns to the action-id
     * input screen.
     */
    private void confirmAppointmentFinished() {

        buttonBookAppointment.setVisibility(View.INVISIBLE);
        navHelper.navigateFromHere(()->R.id.action_fragmentVideoCall_to_fragmentInputActionId);
    }

    // callbacks of the AppointmentsDialog

    private IAppointmentDialogAction actionSelectAppointment = new IAppointmentDialogAction() {
        // With go set and a slot selected, the dialog switches to its wait view and the booking
        // starts; with go set and no slot, nothing happens. Otherwise the dialog is closed and the
        // call goes on.
        @Override
        public void execute(boolean go) {

            if (appointmentsDialog == null) return;

            // main action is : confirm appointment
            if ( go ) {

                // appointmentslot is already selected
                AppointmentSlot appointmentsSlot = appointmentsDialog.getSelectedAppointment();
                if (appointmentsSlot != null) {
                    // make progressbar while booking AppointmentsSlot
                    appointmentsDialog.showWait(null);
                    confirmAppointment(appointmentsSlot);
                }

            // otherwise close the dialog and continue the call
            } else {

                appointmentsDialog.dismiss();
                appointmentsDialog = null;

                // Enables the booking button again, which onClick disabled when the dialog opened.
                buttonBookAppointment.setEnabled(true);
            }
        }
    };

    /**
     * Any answer on the success view closes the dialog and leaves the screen; the go value is not
     * read.
     */
    private IAppointmentDialogAction actionConfirmSuccess = new IAppointmentDialogAction() {
        @Override
        public void execute(boolean go) {

            if (appointmentsDialog != null) {
                appointmentsDialog.dismiss();
            }
            confirmAppointmentFinished();
        }
    };

    /**
     * Closes only the two hang-up confirmation dialogs; error, TAN and appointment dialogs are
     * left open.
     */
    private void dismissDialogs() {

        if ( hangupPressedDialog != null ) {
            if ( hangupPressedDialog.isShowing() ) {
                hangupPressedDialog.dismiss();
            }
        }

        if ( backPressedDialog != null ) {
            if ( backPressedDialog.isShowing() ) {
                backPressedDialog.dismiss();
            }
        }
    }

    // send the tan on the keyboard send action

    private final TextView.OnEditorActionListener tanInputActionListener = new TextView.OnEditorActionListener() {
        // Handles only the keyboard's send action, which starts verification at once without
        // waiting for an SMS animation. The listener then reports true even when the empty-field
        // dialog is shown; other actions return false for default handling.
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;

            if (actionId == EditorInfo.IME_ACTION_SEND) {

                VerifyActionIdInternalResult verifyActionIdInternalResult = mainViewModel.getLastVerifyActionIdInternalResult();
                if (tanInput.length() > 0) {

                    verifyTan(verifyActionIdInternalResult.getUserAction(), tanInput.getText().toString());

                    // hide keyboard
                    FragmentActivity activity = getActivity();

                    if ( activity != null ) {

                        // After sending, the soft keyboard is hidden with HIDE_NOT_ALWAYS; no
                        // keyboard work happens without an activity or input service.
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if ( imm != null ) {
                            // hide soft keyboard
                            imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
                        }
                    }

                } else if (getActivity() != null) {
                    // no tan entered

                    new OurAlertDialogBuilder(getActivity(),R.style.AlertDialogTheme)
                        .setTitle(R.string.canceled_title)
                        .setMessage(R.string.call_tan_no_tan_insert)
                        .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }}).show();
                }

                handled = true;
            }
            return handled;
        }
    };
}
