/*
 * Runs the session TAN form. The request button starts RequestSendSessionTanTask to send a TAN to
 * the masked mobile number. The send button or the keyboard's send action then checks the typed
 * TAN with VerifySessionTanTask. The TAN input and send button start disabled and are enabled by
 * the first request click. A successful verification leads to QES_POSSIBLE or QES_NOT_POSSIBLE,
 * depending on the returned user action status. Both task references and the progress dialog are
 * shared by the click handlers, the completions, cancel and onDestroyView. TAN_DELIVERY_FAILED is
 * retried automatically until a counter taken from the view model runs out.
 */
package de.evvono.digital_signing.plugin.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import de.evvono.digital_signing.plugin.CurrentStepHandler;
import de.evvono.digital_signing.plugin.DigitalSigningViewModel;
import de.evvono.digital_signing.plugin.EApiResult;
import de.evvono.digital_signing.plugin.EDigitalSigningCurrentStep;
import de.evvono.digital_signing.plugin.PluginAlerts;
import de.evvono.digital_signing.plugin.PluginHelper;
import de.evvono.digital_signing.plugin.R;
import de.evvono.digital_signing.plugin.tasks.RequestSendSessionTanTask;
import de.evvono.digital_signing.plugin.tasks.VerifySessionTanTask;
import de.evvono.mobile_app.sdk.internal.DocumentRequestSendSessionTanResult;
import de.evvono.mobile_app.sdk.internal.DocumentVerifySessionTanResult;
import de.evvono.ui_kit_components.AsyncTaskResultGeneric;

/**
 * This fragment handles and displays a new session TAN request with form behaviour.
 */
public class NewSessionTanFragment extends Fragment {

    public static final String TAG = "newSessionTan";

    private DigitalSigningViewModel mainViewModel = null;
    private FloatingActionButton cancelButton = null;
    private TextView requestTanCellNo = null;
    private Button requestTANButton = null;
    private Button sendTANButton = null;
    private TextInputLayout tanInputWrapper = null;
    private TextInputEditText tanInput = null;

    /**
     * Text shown while a TAN request is running and hidden again in its completion.
     */
    private TextView sessionTanGenerationInProcess = null;
    /**
     * Dialog shown during verification; closeProgressDialog dismisses it and resets the field to
     * null.
     */
    private ProgressDialog progressDialog = null;


    private RequestSendSessionTanTask requestSendSessionTanTask = null;
    private VerifySessionTanTask verifySessionTanTask = null;

    /**
     * Remaining request attempts after delivery failures. The 3 here is replaced in onCreateView
     * by the view model's value, so each new view starts a fresh count.
     */
    private int maxTriesRequestSendSessionTanAfterDeliveryFailed = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainViewModel = ViewModelProviders.of(getActivity()).get(DigitalSigningViewModel.class);

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frag_new_session_tan, container, false);
        cancelButton = view.findViewById(R.id.actionButtonNewSession);
        cancelButton.setOnClickListener(v -> cancelButtonClicked(v));
        discreetCancelButtonWhiteBackground();

        requestTanCellNo = view.findViewById(R.id.requesttan_cell_number);
        requestTANButton = view.findViewById(R.id.sessiontan_button_requesttan);
        requestTANButton.setOnClickListener(v -> requestTANButtonClicked(v));
        sendTANButton = view.findViewById(R.id.sessiontan_button_sendtan);
        sendTANButton.setOnClickListener(v -> sendTANButtonClicked(v));
        tanInputWrapper = view.findViewById(R.id.taninputWrapper);
        tanInput = view.findViewById(R.id.edittext_taninput);
        // Lets the keyboard's send action submit the TAN just like the send button.
        tanInput.setOnEditorActionListener(tanInputActionListener);
        sessionTanGenerationInProcess = view.findViewById(R.id.sessionTanGenerationInProcess);

        prepareUI();

        // Input and send stay disabled until the user first asks for a TAN.
        sendTANButton.setEnabled(false);
        tanInputWrapper.setEnabled(false);

        maxTriesRequestSendSessionTanAfterDeliveryFailed =
                mainViewModel.getMaxTriesRequestSendSessionTanAfterDeliveryFailed();

        return view;
    }

    private void prepareUI() {
        String signingTan_cell_no = getString(R.string.signingtan_cell_no);
        String unknown_cell_no = getString(R.string.unkown_cell_no);
        // Falls back to the unknown-number text when no signing configuration is stored. The
        // chosen text is inserted into signingtan_cell_no, which is used as a format pattern.
        String cell_no = unknown_cell_no;
        if (mainViewModel != null
                && mainViewModel.getSigningConfiguration() != null) {
            cell_no = mainViewModel.getSigningConfiguration().getMobileNumberMasked();
        }
        requestTanCellNo.setText(String.format(signingTan_cell_no, cell_no));
    }

    @Override
    public void onDestroyView() {
        // Cancelling both tasks before the view goes keeps their completions from touching views
        // that no longer exist.
        cancelTasks();
        // A cancelled verification never reaches its completion, so its dialog is closed here.
        closeProgressDialog();
        super.onDestroyView();
    }

    private void discreetCancelButtonWhiteBackground() {
        cancelButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.white)));
        cancelButton.setColorFilter(getResources().getColor(R.color.colorPrimary));
        cancelButton.setOutlineProvider(null);
    }

    private void requestTANButtonClicked(View view) {
        // The request button is disabled until the completion re-enables it. Input and send are
        // enabled right away, without waiting for the result, so the TAN can be typed while the
        // request runs.
        requestTANButton.setEnabled(false);
        sessionTanGenerationInProcess.setVisibility(View.VISIBLE);
        requestSessionTAN();
        tanInputWrapper.setEnabled(true);
        sendTANButton.setEnabled(true);
    }

    private void sendTANButtonClicked(View view) {
        // Disabling send blocks a double submission. It is re-enabled in the completion, or at
        // once if the input is empty.
        sendTANButton.setEnabled(false);
        doVerifySessionTAN();
    }

    private void cancelButtonClicked(View view) {
        //user has pressed cancel button
        cancelTasks();
        CurrentStepHandler.handleCurrentStep(EDigitalSigningCurrentStep.CANCELED_BY_USER, TAG);
    }

    private void cancelTasks() {
        // Each task is cancelled and cleared on its own, so either, both or neither may be
        // running.
        if (requestSendSessionTanTask != null) {
            requestSendSessionTanTask.cancel(true);
            requestSendSessionTanTask = null;
        }
        if (verifySessionTanTask != null) {
            verifySessionTanTask.cancel(true);
            verifySessionTanTask = null;
        }
    }

    private void requestSessionTAN() {
        // Starts the request with the user action info. Each call replaces the stored task
        // reference.
        requestSendSessionTanTask = new RequestSendSessionTanTask(
                mainViewModel.getMobileAppInternalSdk())
                .setOnPostExecuteCallback(result -> requestSessionTANCompletion(result));
        requestSendSessionTanTask.execute(mainViewModel.getUserActionInfo());
    }

    private void requestSessionTANCompletion(AsyncTaskResultGeneric<DocumentRequestSendSessionTanResult, EApiResult> result) {
        // The progress text is hidden and the request button re-enabled on every outcome, success
        // or error.
        sessionTanGenerationInProcess.setVisibility(View.INVISIBLE);
        requestTANButton.setEnabled(true);
        DocumentRequestSendSessionTanResult requestSendSessionTanResult = result.getResult();
        EApiResult errorResult = result.getErrorResult();
        if (errorResult != EApiResult.SUCCESS) {
            handleRequestSessionTANErrors(errorResult);
        } else {
            // new TAN was sent
            mainViewModel.setLastUserActionStatus(requestSendSessionTanResult.getUserActionStatus());
            return;
        }
    }

    private void handleRequestSessionTANErrors(EApiResult error) {
        switch (error) {

            case USER_ACTION_NOT_FINISHED:
                PluginAlerts.showUserActionNotFinished(getActivity());
                break;
            case TAN_DELIVERY_FAILED:
                // The counter is decremented before the check. Starting from 3: the first failure
                // leaves 2 and retries, the second leaves 1 and retries, and the third leaves 0
                // and reports the error. That makes at most three requests in a row.
                maxTriesRequestSendSessionTanAfterDeliveryFailed--;
                if (maxTriesRequestSendSessionTanAfterDeliveryFailed > 0) {
                    // Retries the request after a delay of 2000, unless the view is gone by then.
                    // By then the progress text is already hidden and the request button enabled
                    // again.
                    PluginHelper.runDelayed(() -> {
                        if (getView() != null) {
                            requestSessionTAN();
                        }
                    }, 2000);
                } else {
                    // Once the tries are used up, the delivery failure goes to the generic API
                    // error handler.
                    CurrentStepHandler.handleApiErrors(error, TAG + ".requestSessionTAN");
                }
                break;
            case IO:
            case IO_500:
                // OK repeats the request, and cancel ends the flow as a network error.
                PluginAlerts.showNetworkError(getActivity(),
                        () -> requestSessionTAN(), //ok
                        () -> cancelDueNetworkError() //cancel
                );
                break;
            default:
                CurrentStepHandler.handleApiErrors(error, TAG + ".requestSessionTAN");
                break;
        }
    }

    private final TextView.OnEditorActionListener tanInputActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            // Only the send action is handled. Any other action returns false so the default
            // editor handling still applies.
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                sendTANButton.setEnabled(false);
                doVerifySessionTAN();

                // Hides the soft keyboard once the TAN has been submitted from it.
                InputMethodManager imm = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
                }
                handled = true;
            }
            return handled;
        }
    };

    private void doVerifySessionTAN() {
        String tan = tanInput.getText().toString();
        // Only a completely empty field is rejected, so input made only of spaces is still sent
        // for verification.
        if (tan.length() > 0) {
            verifySessionTAN(tan);
        } else {
            PluginAlerts.showInfoEmptyTAN(getActivity());
            // Re-enables send, which both callers disabled before calling here.
            sendTANButton.setEnabled(true);
        }
    }

    private void verifySessionTAN(String tan) {
        // The dialog is stored before the task starts, so either the completion or onDestroyView
        // can dismiss it.
        progressDialog = PluginAlerts.showProgressVerifyTAN(getActivity());
        verifySessionTanTask = new VerifySessionTanTask(
                mainViewModel.getMobileAppInternalSdk(), tan)
                .setOnPostExecuteCallback(result -> verifySessionTANCompletion(result));
        verifySessionTanTask.execute(mainViewModel.getUserActionInfo());
    }

    private void verifySessionTANCompletion(AsyncTaskResultGeneric<DocumentVerifySessionTanResult, EApiResult> result) {
        // The dialog is closed and send re-enabled on every outcome, so the user can try again
        // after an error.
        closeProgressDialog();
        sendTANButton.setEnabled(true);
        DocumentVerifySessionTanResult verifySessionTanResult = result.getResult();
        EApiResult errorResult = result.getErrorResult();
        if (errorResult != EApiResult.SUCCESS) {
            handleVerifySessionTANErrors(errorResult);
        } else {
            // store in main viewmodel
            mainViewModel.setLastUserActionStatus(verifySessionTanResult.getUserActionStatus());
            // The stored user action status decides which step follows a correct TAN.
            if (PluginHelper.isQesPossible(verifySessionTanResult.getUserActionStatus())) {
                CurrentStepHandler.handleCurrentStep(EDigitalSigningCurrentStep.QES_POSSIBLE, TAG);
            } else {
                CurrentStepHandler.handleCurrentStep(EDigitalSigningCurrentStep.QES_NOT_POSSIBLE, TAG);
            }
        }
    }

    private void closeProgressDialog() {
        // The null check makes repeat calls, for example completion followed by onDestroyView, do
        // nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void handleVerifySessionTANErrors(EApiResult error) {
        switch (error) {
            case IO:
            case IO_500:
                // OK runs doVerifySessionTAN again, which reads the input field afresh, so an
                // edited TAN is the one that gets sent.
                PluginAlerts.showNetworkError(getActivity(),
                        () -> doVerifySessionTAN(), //ok
                        () -> cancelDueNetworkError() //cancel
                );
                break;
            case TAN_INCORRECT:
                // TAN is not correct
                PluginAlerts.showInvalidTANError(getActivity(), null);
                break;
            default:
                CurrentStepHandler.handleApiErrors(error, TAG + ".verifySessionTAN");
                break;
        }
    }

    private void cancelDueNetworkError() {
        // Reports the cancelled network alert as IO, even when the original error was IO_500.
        CurrentStepHandler.handleApiErrors(EApiResult.IO, TAG);
    }
}
