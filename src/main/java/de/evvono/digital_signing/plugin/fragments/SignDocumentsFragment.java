/*
 * Runs the TAN step of the signing flow. When the screen first appears it requests a signing TAN
 * automatically, then lets the user type the received TAN and confirm the signature. Both server
 * calls run as tasks built from the shared DigitalSigningViewModel, whose security code, user
 * action info and status this fragment reads and writes. Their completion callbacks update the
 * views and pass navigation and unhandled errors to CurrentStepHandler. The request-TAN button,
 * masked cell number and second message stay hidden until a delay from the view model has passed
 * after the automatic request. onDestroyView cancels running tasks and that pending delay.
 */
package de.evvono.digital_signing.plugin.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import de.evvono.digital_signing.plugin.CurrentStepHandler;
import de.evvono.digital_signing.plugin.DigitalSigningViewModel;
import de.evvono.digital_signing.plugin.EApiResult;
import de.evvono.digital_signing.plugin.EDigitalSigningCurrentStep;
import de.evvono.digital_signing.plugin.IOnBackPressed;
import de.evvono.digital_signing.plugin.PluginAlerts;
import de.evvono.digital_signing.plugin.R;
import de.evvono.digital_signing.plugin.tasks.ConfirmSigningTask;
import de.evvono.digital_signing.plugin.tasks.RequestSendSigningTanTask;
import de.evvono.mobile_app.sdk.internal.DocumentConfirmSigningResult;
import de.evvono.mobile_app.sdk.internal.DocumentRequestSendSigningTanResult;
import de.evvono.ui_kit_components.AsyncTaskResultGeneric;

public class SignDocumentsFragment extends Fragment implements IOnBackPressed {

    /**
     * Passed as the tag to CurrentStepHandler; suffixes such as ".back" or ".requestSigningTAN"
     * tell apart the call sites that report a step or an error.
     */
    public static final String TAG = "signDocuments";

    //Data
    private DigitalSigningViewModel mainViewModel = null;

    //Input stuff
    private Handler showRequestTANHandler = null;

    //Views
    private TextView message1 = null;
    private TextView signingTanCellNo = null;
    private TextView message2 = null;
    private Button requestTANButton = null;
    private Button sendTANButton = null;
    private TextInputLayout tanInputWrapper = null;
    private TextInputEditText tanInput = null;
    private TextView signingTanGenerationInProcess = null;
    /**
     * Holds the verify-TAN dialog only while a confirmation runs; closeProgressDialog dismisses it
     * and resets it to null, so a second close does nothing.
     */
    private ProgressDialog progressDialog = null;

    //Tasks
    private RequestSendSigningTanTask requestSendSigningTanTask = null;
    private ConfirmSigningTask confirmSigningTask = null;

    //Helpers
    private boolean automaticTanRequestInProgress = false;

    //Listeners
    private final TextView.OnEditorActionListener tanInputActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // The IME send action does the same as the send button: it disables the button so a
            // second tap cannot start a parallel confirmation, then confirms. Any other action
            // returns false, so the editor handles it as usual.
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                sendTANButton.setEnabled(false);
                doConfirmSigning();
                // The keyboard is open while the TAN is typed, so toggling it after sending closes
                // it.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
                handled = true;
            }
            return handled;
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is scoped to the activity, so this is the same instance the other steps
        // use, carrying the document list, SDK handle and user action info this step needs.
        mainViewModel = ViewModelProviders.of(getActivity()).get(DigitalSigningViewModel.class);
        // Set portrait mode for this step
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_sign_documents, container, false);

        //Elements with listeners
        requestTANButton = rootView.findViewById(R.id.signingtan_button_requesttan);
        requestTANButton.setOnClickListener(v -> requestTANButtonClicked(v));

        message1 = rootView.findViewById(R.id.signingtan_message1);
        signingTanCellNo = rootView.findViewById(R.id.signingtan_cell_number);
        message2 = rootView.findViewById(R.id.signingtan_message2);

        Toolbar toolbar = rootView.findViewById(R.id.toolbarSignDocuments);
        toolbar.setNavigationOnClickListener(v -> backNavigationClicked(v));
        toolbar.inflateMenu(R.menu.menu_close_only);
        toolbar.setOnMenuItemClickListener(menuItem -> menuItemClicked(menuItem));


        // prepareUI needs message1, signingTanCellNo, message2 and requestTANButton, so it runs
        // only after those are looked up above; it fills their text from the number of unsigned
        // documents and hides the request controls.
        prepareUI(mainViewModel.getSavedUnsignedPdfDocumentList().size());

        sendTANButton = rootView.findViewById(R.id.signingtan_button_sendtan);
        sendTANButton.setOnClickListener(v -> sendTANButtonClicked(v));
        tanInputWrapper = rootView.findViewById(R.id.taninputWrapper);
        tanInput = rootView.findViewById(R.id.edittext_taninput);
        tanInput.setOnEditorActionListener(tanInputActionListener);

        signingTanGenerationInProcess = rootView.findViewById(R.id.signingTanGenerationInProcess);

        // Input stays disabled until doRequestSigningTAN runs from onViewCreated.
        sendTANButton.setEnabled(false);
        tanInputWrapper.setEnabled(false);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first TAN request is automatic; passing true makes its completion schedule the
        // delayed reveal of the request-TAN controls.
        doRequestSigningTAN(true);
    }

    @Override
    public void onDestroyView() {
        // Cancelling before super keeps task completions and the delayed reveal from touching the
        // views of a destroyed layout.
        cancelTasksAndHandlers();
        super.onDestroyView();
    }

    /**
     * ON CLICKS
     */
    private void requestTANButtonClicked(View view) {
        doRequestSigningTAN(false);
    }
    private void sendTANButtonClicked(View view) {
        // Disabled before confirming to stop double submissions; it is enabled again when the TAN
        // is empty or when the confirmation completes.
        sendTANButton.setEnabled(false);
        doConfirmSigning();
    }
    /**
     * INTERNAL
     */
    private void cancelTasksAndHandlers() {
        // Each task is cancelled with interruption allowed and its field cleared, so a later call
        // finds nothing left to cancel.
        if (null != requestSendSigningTanTask) {
            requestSendSigningTanTask.cancel(true);
            requestSendSigningTanTask = null;
        }
        if (null != confirmSigningTask) {
            confirmSigningTask.cancel(true);
            confirmSigningTask = null;
        }
        cancelShowRequestTANHandler();

    }
    private void doRequestSigningTAN(boolean automaticRequest) {
        // Records whether this request came from onViewCreated (true) or the button (false); only
        // an automatic request leads to showRequestTanAfter in the completion.
        automaticTanRequestInProgress = automaticRequest;
        requestTANButton.setEnabled(false);
        // The in-process text appears only while the request button is hidden, which is the case
        // for the first automatic request after prepareUI; a manual request starts from a visible
        // button, which is disabled instead.
        if (requestTANButton.getVisibility() != View.VISIBLE) {
            signingTanGenerationInProcess.setVisibility(View.VISIBLE);
        }
        requestSigningTAN();
        // Input is enabled as soon as the request is sent, not when it completes, so the user can
        // type a TAN while the call is still running.
        tanInputWrapper.setEnabled(true);
        sendTANButton.setEnabled(true);
    }

    /**
     * REQUEST SIGNING TAN
     */
    private void requestSigningTAN() {
        // Clearing the stored code first means a confirmation started before this request
        // completes sends an empty code, not one from an earlier TAN.
        mainViewModel.setSigningTANSecurityCode("");
        requestSendSigningTanTask = new RequestSendSigningTanTask(mainViewModel.getMobileAppInternalSdk())
                .setOnPostExecuteCallback(result -> requestSigningTANCompletion(result));
        // The result arrives in requestSigningTANCompletion; the task is kept in a field so
        // onDestroyView can cancel it.
        requestSendSigningTanTask.execute(mainViewModel.getUserActionInfo());
    }
    private void requestSigningTANCompletion(AsyncTaskResultGeneric<DocumentRequestSendSigningTanResult, EApiResult> result) {
        //Hide activity indicator
        signingTanGenerationInProcess.setVisibility(View.INVISIBLE);
        // Re-enabled on both success and error, so the user can always ask for a new TAN.
        requestTANButton.setEnabled(true);

        // After the automatic request the reveal is scheduled whether or not it succeeded, and the
        // flag is reset, so a network-error retry, which calls requestSigningTAN directly, does
        // not schedule it again.
        if (automaticTanRequestInProgress) {
            showRequestTanAfter(mainViewModel.getWaitingTimeBeforeShowSigningTanRequest());
            automaticTanRequestInProgress = false;
        }

        DocumentRequestSendSigningTanResult resultObj = result.getResult();
        EApiResult eApiResult = result.getErrorResult();

        //Notify user and activity of the result
        if (eApiResult != EApiResult.SUCCESS) {
            handleRequestSigningTANErrors(eApiResult);
            return;
        }

        // The security code from the server is stored so that confirmSigning can send it together
        // with the TAN the user enters.
        mainViewModel.setSigningTANSecurityCode(resultObj.getSecurityCode());
        mainViewModel.setLastUserActionStatus(resultObj.getUserActionStatus());
    }

    /**
     * ERROR HANDLING
     */
    private void handleRequestSigningTANErrors(EApiResult eApiResult) {
        // IO and IO_500 offer either a retry of the request or cancelling the flow; an unfinished
        // user action only shows an alert; every other result goes to CurrentStepHandler with a
        // call-site tag.
        switch (eApiResult) {
            case IO_500:
            case IO:
                PluginAlerts.showNetworkError(getActivity(), ()->requestSigningTAN(), ()->cancelDueNetworkError());
                break;
            case USER_ACTION_NOT_FINISHED:
                PluginAlerts.showUserActionNotFinished(getActivity());
                break;
            default:
                CurrentStepHandler.handleApiErrors(eApiResult, TAG + ".requestSigningTAN");
                break;
        }
    }


    /**
     * CONFIRM SIGNING
     */
    private void doConfirmSigning() {
        // An empty field shows an alert and re-enables the send button that the caller disabled;
        // otherwise the TAN is sent with the security code from the last successful request.
        String TAN = tanInput.getText().toString();

        if (TAN.length() > 0) {
            confirmSigning(TAN, mainViewModel.getSigningTANSecurityCode());
        } else {
            //Error message because TAN was empty
            PluginAlerts.showInfoEmptyTAN(getActivity());
            sendTANButton.setEnabled(true);
        }
    }
    private void confirmSigning(String TAN, String securityCode) {
        // The dialog reference is kept so the completion can dismiss it.
        progressDialog = PluginAlerts.showProgressVerifyTAN(getActivity());
        confirmSigningTask = new ConfirmSigningTask(mainViewModel.getMobileAppInternalSdk(), TAN, securityCode)
                .setOnPostExecuteCallback(result -> confirmSigningCompletion(result));
        confirmSigningTask.execute(mainViewModel.getUserActionInfo());
    }
    private void confirmSigningCompletion(AsyncTaskResultGeneric<DocumentConfirmSigningResult, EApiResult> result) {
        //Hide activity indicator
        closeProgressDialog();
        // Re-enabled before the result is checked, so a wrong TAN can be corrected and sent again.
        sendTANButton.setEnabled(true);

        DocumentConfirmSigningResult resultObj = result.getResult();
        EApiResult eApiResult = result.getErrorResult();

        // The open joint user action count is stored whenever the result carries it, even when an
        // error is reported; SignSuccessFragment reads it for its message, so two open actions
        // store 2.
        if (resultObj != null && resultObj.getOpenJointUserActions() != null)
        {
            mainViewModel.setPendingJointUserActions(resultObj.getOpenJointUserActions().size());
        }

        //Notify user and activity of the result
        if (eApiResult != EApiResult.SUCCESS) {
            handleConfirmSigningErrors(eApiResult);
            return;
        }

        // Only a successful confirmation stores the new status and moves the flow on to
        // SIGN_DOCUMENTS_SUCCESSFUL.
        mainViewModel.setLastUserActionStatus(resultObj.getUserActionStatus());

        CurrentStepHandler.handleCurrentStep(EDigitalSigningCurrentStep.SIGN_DOCUMENTS_SUCCESSFUL, TAG);
    }
    private void closeProgressDialog() {
        if (null != progressDialog) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    /**
     * ERROR HANDLING
     */
    private void handleConfirmSigningErrors(EApiResult eApiResult) {
        // Unlike the request handler, the network retry reruns doConfirmSigning, which reads the
        // TAN field again; TAN_INCORRECT shows an alert and leaves the screen open for another
        // attempt.
        switch (eApiResult) {
            case IO_500:
            case IO:
                PluginAlerts.showNetworkError(getActivity(), ()-> doConfirmSigning(), ()->cancelDueNetworkError());
                break;
            case USER_ACTION_NOT_FINISHED:
                PluginAlerts.showUserActionNotFinished(getActivity());
            break;
            case TAN_INCORRECT:
                PluginAlerts.showInvalidTANError(getActivity(), null);
                break;
            default:
                CurrentStepHandler.handleApiErrors(eApiResult, TAG + ".confirmSigning");
                break;
        }
    }

    private void cancelDueNetworkError() {
        // Cancelling after a network error is reported as an IO error, so it ends the same way as
        // an unhandled IO result.
        CurrentStepHandler.handleApiErrors(EApiResult.IO, TAG);
    }

    /**
     * MENU
     */
    private boolean menuItemClicked(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_close) {
            CurrentStepHandler.handleCurrentStep(EDigitalSigningCurrentStep.CANCELED_BY_USER, TAG);
        }
        // Returning false reports the click as not consumed, even after the close item was
        // handled.
        return false;
    }
    /**
     * NAVIGATION UI
     */
    private void backNavigationClicked(View view) {
        CurrentStepHandler.handleCurrentStep(EDigitalSigningCurrentStep.SIGN_DOCUMENTS_BACK_NAVIGATION, TAG+".back");
    }
    /**
     * PREPARE UI
     */
    private void prepareUI(int numDocuments) {
        // The count picks the template: 1 uses the single-document text, any other value,
        // including 0, the multiple-document text; the count is formatted into either, so 3
        // documents give the multiple-document text with 3.
        String message1Template;
        if (numDocuments == 1) {
            message1Template = getString(R.string.signingtan_message1);
        } else {
            message1Template = getString(R.string.signingtan_message_multiple_docs);
        }

        String formattedMessage1 = String.format(message1Template, numDocuments);
        message1.setText(formattedMessage1);

        // The unknown-number text stays unless a signing configuration is present to supply the
        // masked number.
        String mobile_number_masked = getString(R.string.unkown_cell_no);

        if (mainViewModel != null) {
            if (mainViewModel.getSigningConfiguration() != null) {
                mobile_number_masked = mainViewModel.getSigningConfiguration().getMobileNumberMasked();
            }
        }

        String mobileNumberTemplate = getString(R.string.signingtan_cell_no);

        String fMobileNo = String.format(mobileNumberTemplate, mobile_number_masked);
        signingTanCellNo.setText(fMobileNo);

        //Defer showing request TAN button
        message2.setVisibility(View.INVISIBLE);
        // Hiding these here lets showRequestTAN reveal them after the delay, and it makes
        // doRequestSigningTAN show the in-process text for the first request.
        signingTanCellNo.setVisibility(View.INVISIBLE);
        requestTANButton.setVisibility(View.INVISIBLE);
    }
    private void showRequestTanAfter(long delayInMillis) {
        // A new Handler on the calling thread posts the reveal after delayInMillis; the field lets
        // cancelShowRequestTANHandler drop it if the view is destroyed first.
        showRequestTANHandler = new Handler();
        showRequestTANHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showRequestTAN();
            }
        }, delayInMillis);
    }

    private void cancelShowRequestTANHandler() {
        if (null != showRequestTANHandler) {
            // Passing null removes every callback and message of this handler, including the
            // pending reveal.
            showRequestTANHandler.removeCallbacksAndMessages(null);
            showRequestTANHandler = null;
        }
    }
    private void showRequestTAN() {
        message2.setVisibility(View.VISIBLE);
        signingTanCellNo.setVisibility(View.VISIBLE);
        requestTANButton.setVisibility(View.VISIBLE);
        // Once the controls are shown the handler has nothing left to run, so it is released.
        cancelShowRequestTANHandler();
    }

    /**
     * System back reports the same step as the toolbar arrow, with a different tag suffix.
     */
    @Override
    public void onBackPressed() {
        //System back pressed
        CurrentStepHandler.handleCurrentStep(EDigitalSigningCurrentStep.SIGN_DOCUMENTS_BACK_NAVIGATION, TAG+".system-back");
    }
}
