/*
 * Lets the user pick how a TAN is delivered (e-mail or SMS, as offered by the verify result held
 * in the activity-scoped view model), request it, enter it and have it verified. The request
 * button starts the SMS retriever and a background request task; a code received by SMS is typed
 * into the input field by an animator and also shown in a snackbar. The send button, or the
 * keyboard's send action, hands the entered text to a verify task. That task's callback stores the
 * returned user action status in the view model and navigates to the expired, cancelled, decline
 * or a result page chosen by decideResultPage. When the view is destroyed, unfinished tasks are
 * cancelled and the retriever is unlinked.
 */
package de.quavibex.mywebid.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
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
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.snackbar.Snackbar;

import de.evvono.mobile_app.sdk.domain.EUserActionIdentState;
import de.evvono.mobile_app.sdk.domain.EUserActionQesState;
import de.evvono.mobile_app.sdk.domain.EUserActionType;
import de.evvono.mobile_app.sdk.domain.UserActionInfo;
import de.evvono.mobile_app.sdk.domain.UserActionStatus;
import de.evvono.mobile_app.sdk.domain.VerifyTanResult;
import de.evvono.mobile_app.sdk.internal.ECheck;
import de.evvono.mobile_app.sdk.internal.ETanSendOption;
import de.evvono.mobile_app.sdk.internal.VerifyActionIdInternalResult;
import de.quavibex.mywebid.EditTextInputAnimator;
import de.quavibex.mywebid.MainViewModel;
import de.quavibex.mywebid.OurAlertDialogBuilder;
import de.quavibex.mywebid.R;
import de.quavibex.mywebid.smsotp.ISMSReceiveListener;
import de.quavibex.mywebid.smsotp.ISmsOtpSupportService;
import de.quavibex.mywebid.tasksnew.ApiHelper;
import de.quavibex.mywebid.tasksnew.AsyncTaskResult;
import de.quavibex.mywebid.tasksnew.EApiResult;
import de.quavibex.mywebid.tasksnew.EWebIDEnv;
import de.quavibex.mywebid.tasksnew.IOnPostExecuteCallback;

/**
 * Implements View.OnClickListener itself, so one onClick dispatches by view id for both buttons
 * and both radio buttons; the editor action listener reuses it to submit.
 */
public class RequestTanFragment extends Fragment implements View.OnClickListener
{
    private NavHelper navHelper;
    /**
     * Obtained in onCreate from the activity's ViewModelProvider, so it carries the action id,
     * SDK, service container and user action status shared with other screens.
     */
    private MainViewModel mainViewModel = null;

    // ui fields
    private Toolbar toolbar;
    private RadioButton radioButtonEmail = null;
    private RadioButton radioButtonMobile = null;
    private Button buttonRequestTan   = null;
    private Button buttonSendTan      = null;
    private TextView tanGenerationInProcess;

    // values
    private ETanSendOption  mTanMode     = ETanSendOption.SMS;

    // other fields
    private boolean        mTanRequested = false;
    private EditText       editTextTanInput = null;
    private Drawable       mMymark           = null;
    /**
     * Handles of the latest request and verify tasks, kept so onDestroyView can cancel them; a
     * retry replaces the stored handle.
     */
    private AsyncTask<UserActionInfo, Void, AsyncTaskResult<Void> > myRequestTanTask = null;
    private AsyncTask<UserActionInfo, Void, AsyncTaskResult<VerifyTanResult> > myVerifyTanTask = null;

    /**
     * Number of offered channels, 0 to 2, used only to choose the single-option description text.
     */
    private int numOptions;
    /**
     * Read in onCreate; null means there are no channel options and setup in onCreateView is
     * skipped. Its user action is sent with every request and verify call.
     */
    private VerifyActionIdInternalResult lastVerifyActionIdInternalResult;
    private boolean hasMobileOption = false;
    private boolean hasEMailOption = false;
    /**
     * True from the start of verifyTan until its task callback runs.
     */
    private boolean isInTanVerification = false;
    private ProgressDialog progressDialog; // declare progress dialog
    /**
     * True while the animator types a received code into the input; the send path checks it to
     * delay verification.
     */
    private boolean editTextInputAnimatorIsRunning = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Scoped to the activity rather than the fragment, so the same instance holds state set by
        // earlier screens.
        mainViewModel = (new ViewModelProvider(getActivity())).get(MainViewModel.class);
        // Read only here, so this fragment instance keeps the result it found at creation.
        lastVerifyActionIdInternalResult = mainViewModel.getLastVerifyActionIdInternalResult();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Created in onCreateView, so a recreated view gets a new helper.
        navHelper = new NavHelper(this);

        ECheck eCheck;

        View myView = inflater.inflate(R.layout.frag_request_tan, container, false);

        radioButtonEmail = myView.findViewById(R.id.ctv_tan_email);
        radioButtonMobile = myView.findViewById(R.id.ctv_tan_mobile);
        buttonRequestTan   = myView.findViewById(R.id.button_requesttan);
        buttonSendTan      = myView.findViewById(R.id.button_sendtan);
        editTextTanInput        = myView.findViewById(R.id.edittext_taninput);
        tanGenerationInProcess        = myView.findViewById(R.id.tanGenerationInProcess);

        String actionId = mainViewModel.getRawActionId();
        // The prefix is stripped only for the title; the raw id is still used below to find the
        // environment.
        String actionIdWoPrefix = EWebIDEnv.removePrefixFromActionId(actionId);

        //showing action id within toolbar
        toolbar = myView.findViewById(R.id.toolbarRequestTan);
        toolbar.setTitle(getString(R.string.toolbar_action_id, actionIdWoPrefix));
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        // Needed for onOptionsItemSelected to receive the imprint menu item.
        setHasOptionsMenu(true);

        EWebIDEnv environment = EWebIDEnv.retrieveEnvFromActionId(actionId);

        // Only non-production environments get a subtitle, showing the environment's name.
        if( environment != EWebIDEnv.PRODUCTION)
        {
            toolbar.setSubtitle(environment.getName());
        }

        buttonRequestTan.setOnClickListener(this);
        buttonSendTan.setOnClickListener(this);

        editTextTanInput.setOnEditorActionListener(editTextTanInputActionListener);

        // With no verify result there are no TAN options to offer. The rest of the setup is
        // skipped, so the radio buttons get no listeners, and the dialog cannot be cancelled, so
        // the user can only go back.
        if(lastVerifyActionIdInternalResult == null)
        {
            OurAlertDialogBuilder builder = new OurAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme)
                    .setTitle(R.string.no_verify_result_status_title)
                    .setMessage(R.string.no_verify_result_status_message)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        { // positive button handler
                            navHelper.navigateUp();
                        }
                    })
                    .setCancelable(false);
            builder.show();
        }
        else
        {
            eCheck = lastVerifyActionIdInternalResult.getInternalConfiguration().getECheck();

            // Both flags come from the offered send options; when one is false its button is
            // hidden, and it also gates the listener and text setup below.
            hasMobileOption = eCheck.getTanSendOption().contains(ETanSendOption.SMS);
            hasEMailOption = eCheck.getTanSendOption().contains(ETanSendOption.EMAIL);

            if( !hasEMailOption ) {
                // take eMail button away
                radioButtonEmail.setVisibility(View.GONE);
            }

            if( !hasMobileOption ) {
                // take mobile button away
                radioButtonMobile.setVisibility(View.GONE);
            }

            numOptions = 0;

            // E-mail is set up first and checked; the mobile block then overrides that, so with
            // both channels offered SMS is preselected. With neither, both buttons are hidden,
            // nothing is checked and mTanMode stays at its initial SMS.
            if(hasEMailOption) {
                numOptions ++;
                radioButtonEmail.setOnClickListener(this);
                String text = eCheck.getUserEmailAddressMasked();
                // append adds the masked address after the button's layout label instead of
                // replacing it.
                radioButtonEmail.append( text );
                radioButtonEmail.setChecked(true);
                mTanMode = ETanSendOption.EMAIL;
            }

            if(hasMobileOption) {
                numOptions ++;
                radioButtonMobile.setOnClickListener(this);
                String text = eCheck.getUserMobilePhoneMasked();
                radioButtonMobile.append( text );
                radioButtonMobile.setChecked(true);
                mTanMode = ETanSendOption.SMS;

                if(hasEMailOption) {
                    radioButtonEmail.setChecked(false);
                }
            }

            // With exactly one channel the description switches to the single-option wording; zero
            // or two channels keep the layout text.
            if( numOptions == 1 ) {
                TextView tv = myView.findViewById(R.id.echeck_desc);
                tv.setText(myView.getResources().getString(R.string.echeck_description2));
            }
        }

        return myView;
    }

    public void onClick(View view)
    {
        // Clicks can arrive after the fragment is detached; without an activity nothing happens.
        FragmentActivity act = getActivity();

        if( act == null )
            return;

        // Fetched from the view model's service container on each click; both button branches use
        // it.
        ISmsOtpSupportService smsOtpSupportService = mainViewModel.getServiceContainer().getSmsOtpSupportService();

        if (view.getId() == R.id.button_requesttan){

            // Disable button while processing request
            buttonRequestTan.setEnabled(false);

            // Cleared so that an old or previously animated code is not sent with the new request.
            editTextTanInput.setText("");

            // Try to retrieve TAN by using SMS Retriever
            smsOtpSupportService.setupSmsRetriever(act, new ISMSReceiveListener()
            {
                @Override
                public void onSMSReceived(String sender, final String otp)
                {
                    // An empty code is ignored, which leaves the field for manual entry.
                    if ( otp.length() > 0 ) {

                        // Set before the animator starts, so a send pressed while it is typing is
                        // delayed.
                        editTextInputAnimatorIsRunning = true;

                        // Auto complete OTP by using animation
                        new EditTextInputAnimator(otp, editTextTanInput, 100, new EditTextInputAnimator.IAnimatonCompletion()
                        {
                            @Override
                            public void onAnimationCompleted()
                            {
                                editTextInputAnimatorIsRunning = false;

                                // Progress text is made INVISIBLE here, which keeps its layout
                                // space; the request callback uses GONE instead.
                                tanGenerationInProcess.setVisibility(View.INVISIBLE);

                                // The code is also shown in a snackbar, which showTANSnackbar
                                // dismisses after 6000 ms.
                                showTANSnackbar(otp, 6000);
                            }
                        });
                    }
                }

                @Override
                public void onTimeOut()
                {
                    // On timeout the retriever is reset; the next request click sets it up again.
                    smsOtpSupportService.resetSmsRetriever();
                }
            });

            // Shown before the task starts and hidden by the request callback or by animator
            // completion, whichever runs.
            tanGenerationInProcess.setVisibility(View.VISIBLE);

            // Requests delivery over whichever channel is currently selected.
            doRequestTan(mTanMode);

        }
        else if (view.getId() == R.id.button_sendtan)
        {
            // Stays disabled until the verify callback, or the empty-input branch of doVerifyTan,
            // re-enables it.
            buttonSendTan.setEnabled(false);

            // Unlinked so an SMS arriving during verification no longer writes into the field.
            smsOtpSupportService.unlinkSmsRetriever();

            // The wait is a fixed 1500 ms rather than the animator's completion callback, so
            // verification reads whatever the field holds at that moment.
            if (editTextInputAnimatorIsRunning) {
                // Wait until animator has finished.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        doVerifyTan();
                    }
                }, 1500);
            } else {
                doVerifyTan();
            }
        }
        else if (view.getId() == R.id.ctv_tan_email)
        {
            // Radio state is managed by hand: the other button is unchecked explicitly, guarded by
            // whether its channel is offered.
            radioButtonEmail.setChecked(true);
            mTanMode = ETanSendOption.EMAIL;

            if( hasMobileOption ) {
                radioButtonMobile.setChecked(false);
            }
        }
        else if (view.getId() == R.id.ctv_tan_mobile)
        {
            radioButtonMobile.setChecked(true);
            mTanMode = ETanSendOption.SMS;

            if(hasMobileOption) {
                radioButtonEmail.setChecked(false);
            }
        }
    }

    private final TextView.OnEditorActionListener editTextTanInputActionListener = new TextView.OnEditorActionListener()
    {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            // Only the keyboard's send action is consumed; other actions return false and get
            // default handling.
            if (actionId == EditorInfo.IME_ACTION_SEND )
            {
                // Disable button while processing request
                buttonSendTan.setEnabled(false);

                // Submits as the send button does: the retriever is unlinked and a running
                // animation is waited for.
                onClick(buttonSendTan);

                // Hides the soft keyboard once the TAN has been submitted.
                InputMethodManager imm = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm!= null) {
                    imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
                }

                handled = true;
            }
            return handled;
        }
    };

    private void showTANSnackbar(final String otp, long time)
    {
        // The snackbar is anchored to the activity's content view; without an activity or that
        // view nothing is shown.
        final FragmentActivity act = getActivity();

        if( act == null )
            return;

        View view = act.findViewById(android.R.id.content);

        if( view == null )
            return;

        String text = getString(R.string.tan_from_sms, otp);

        // LENGTH_INDEFINITE keeps the snackbar up until the delayed dismiss below, so the visible
        // time is set by time, for example 6000 ms on the SMS path.
        final Snackbar snackbar = Snackbar.make(view, text, Snackbar.LENGTH_INDEFINITE);

        snackbar.setAction("", null);
        snackbar.show();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                snackbar.dismiss();
            }
        }, time);
    }


    private void doVerifyTan()
    {
        // Reads the field at call time; after a delayed send this includes any characters the
        // animator has typed by then.
        String tan = editTextTanInput.getText().toString();

        // check if a TAN was entered
        if (tan.length() > 0)
        {
            // Any non-empty text is sent; its length and characters are not checked here.
            verifyTan( tan );
        }
        else if(getActivity() != null)
        {
            OurAlertDialogBuilder builder = new OurAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme)
                    .setTitle(R.string.canceled_title)
                    .setMessage(R.string.request_tan_no_tan_insert)
                    .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        { // positive button handler
                            // empty handler
                        }
                    });
            builder.show();

            // The caller disabled the send button, and no task will run to re-enable it, so it is
            // re-enabled here.
            buttonSendTan.setEnabled(true);
        }
    }

    @Override
    public void onDestroyView()
    {
        FragmentActivity act = getActivity();

        ISmsOtpSupportService smsOtpSupportService = mainViewModel.getServiceContainer().getSmsOtpSupportService();

        // Unlinked when the view is destroyed so the SMS listener stops writing into it.
        smsOtpSupportService.unlinkSmsRetriever();

        // Unfinished tasks are cancelled with interruption and their references dropped, so a
        // recreated view starts with neither.
        if (myRequestTanTask != null)
        {
            if (myRequestTanTask.getStatus() != AsyncTask.Status.FINISHED)
                myRequestTanTask.cancel(true);

            myRequestTanTask = null;
        }

        // stop pending verifyTan task
        if (myVerifyTanTask != null)
        {
            if (myVerifyTanTask.getStatus() != AsyncTask.Status.FINISHED)
                myVerifyTanTask.cancel(true);

            myVerifyTanTask = null;
        }

        super.onDestroyView();
    }

    /**
     * Derives the mode from the checked state; if both are checked SMS wins because it is tested
     * last.
     */
    private void updateChecked()
    {
        if (radioButtonEmail.isChecked())
            mTanMode = ETanSendOption.EMAIL;

        if (radioButtonMobile.isChecked())
            mTanMode = ETanSendOption.SMS;
    }

    /**
     * Looks up a string resource by name in the app's package; getIdentifier returns 0 for an
     * unknown name, and getString then throws Resources.NotFoundException.
     */
    private String getStringFromResourcesByName( String key ) {
        String pkgName = getActivity().getPackageName();
        return getString( getResources().getIdentifier(key, "string", pkgName) );
    }


    private void doRequestTan(final ETanSendOption tanMode)
    {
        // Sends the stored user action with the given channel; the callback runs when the task
        // finishes.
        myRequestTanTask = ApiHelper.requestSendTanInTask(mainViewModel.getWebIdMobileAppInternalSdk(),
                lastVerifyActionIdInternalResult.getUserAction(), tanMode,
                new IOnPostExecuteCallback<AsyncTaskResult<Void>>()
        {
            @Override
            public void onPostExecute(AsyncTaskResult<Void> taskResult)
            {
                // handle input error
                EApiResult res = taskResult.getApiResult();

                // On a non-SUCCESS result with no activity attached, the callback returns before
                // re-enabling the button and hiding the progress text.
                if( res != EApiResult.SUCCESS )
                {
                    if( getActivity() == null )
                        return;

                    // Network failures offer a retry; any other failure shows the message resource
                    // that the result value carries.
                    if (res == EApiResult.IO_FAILURE) {
                        // network error, give user a choice:
                        OurAlertDialogBuilder builder = new OurAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme)
                                .setTitle(R.string.error_title)
                                .setMessage(R.string.network_error_message)
                                .setPositiveButton(R.string.retry_button, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) { // positive button handler
                                        // Retry reuses the same channel even if the radio
                                        // selection has changed since, and replaces
                                        // myRequestTanTask.
                                        doRequestTan( tanMode );
                                    }
                                }).setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) { // negative button handler
                                    }
                                });
                        builder.show();
                    }
                    else {
                        // other errors
                        OurAlertDialogBuilder builder = new OurAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme)
                                .setTitle(R.string.error_title)
                                .setMessage(res.getMessageID())
                                .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) { // positive button handler
                                    }
                                });
                        builder.show();
                    }
                }

                // Runs on success and on failures with an activity attached, so the button is
                // usable again while an error dialog is open.
                buttonRequestTan.setEnabled(true);
                tanGenerationInProcess.setVisibility(View.GONE);
            }
        });
    }

    private void verifyTan(final String tan)
    {
        // Each call shows a new progress dialog, a retry included, and stores it in progressDialog
        // for the callback to dismiss.
        isInTanVerification = true;
        progressDialog = ProgressDialog.show(getActivity(),
                getResources().getString(R.string.please_wait),
                getResources().getString(R.string.tan_will_be_confirmed));

        myVerifyTanTask = ApiHelper.verifyTanECheckInTask(mainViewModel.getWebIdMobileAppInternalSdk(),
                lastVerifyActionIdInternalResult.getUserAction(), tan,
                new IOnPostExecuteCallback<AsyncTaskResult<VerifyTanResult>>()
        {
            @Override
            public void onPostExecute(AsyncTaskResult<VerifyTanResult> taskResult)
            {
                // Re-enabled first, before any of the early returns below.
                buttonSendTan.setEnabled(true);

                // handle input error
                EApiResult res = taskResult.getApiResult();
                // The result is read only on SUCCESS; the stored status is cleared next, so a
                // failed verification leaves none in the view model.
                VerifyTanResult result = taskResult.getResult();

                // Reset the old last userAction status
                mainViewModel.setLastUserActionStatus( null );

                isInTanVerification = false;

                if (progressDialog != null)
                {
                    // Without an activity the callback ends here, before error handling and
                    // navigation.
                    if( getActivity() == null )
                        return;

                    // Dismissal and clearing of the field are posted to the UI thread.
                    getActivity().runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            progressDialog.dismiss(); // dismiss progress dialog
                            progressDialog = null;
                        }
                    });
                }

                if( res != EApiResult.SUCCESS)
                {
                    if( getActivity() == null )
                        return;

                    if (res == EApiResult.IO_FAILURE)
                    {
                        // network error, give user a choice:
                        OurAlertDialogBuilder builder = new OurAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme)
                                .setTitle(R.string.error_title)
                                .setMessage(R.string.network_error_message)
                                .setPositiveButton(R.string.retry_button, new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int whichButton)
                                    { // positive button handler
                                        // Retry resends the same TAN string captured for this
                                        // call, not the field's current content.
                                        verifyTan(tan);
                                    }
                                }).setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int whichButton)
                                    { // negative button handler
                                    }
                                });
                        builder.show();
                    }
                    else
                    {
                        // other errors
                        OurAlertDialogBuilder builder = new OurAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme)
                                .setTitle(R.string.error_title)
                                .setMessage(res.getMessageID())
                                .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int whichButton)
                                    { // positive button handler
                                    }
                                });
                        builder.show();
                    }
                }
                else
                {
                    // Verify TAN status
                    EUserActionIdentState identState = result.getUserActionStatus().getIdentState();

                    // Set the new latest userAction status to the result in verify tan
                    mainViewModel.setLastUserActionStatus( result.getUserActionStatus() );

                    // Check QES state
                    EUserActionQesState qesState = result.getUserActionStatus().getQesState();

                    // Expired is checked before cancelled, and both before the ident result; for
                    // example identState SUCCESSFUL with qesState EXPIRED goes to the expired
                    // page.
                    if(identState == EUserActionIdentState.EXPIRED || qesState == EUserActionQesState.EXPIRED){
                        navHelper.navigateFromHere(()->R.id.action_fragmentActionStatus_to_fragmentExpired);
                        return;
                    }
                    if(identState == EUserActionIdentState.CANCELED || qesState == EUserActionQesState.CANCELED){
                        navHelper.navigateFromHere(()->R.id.action_fragmentActionStatus_to_fragmentCancelled);
                        return;
                    }

                    // Only SUCCESSFUL continues to a result page; any other ident state that is
                    // neither expired nor cancelled goes to decline.
                    if (identState == EUserActionIdentState.SUCCESSFUL)
                    {
                        String tanVerifiedMsg = getResources().getString(R.string.tan_verified_message_no_call);

                        Toast.makeText(getActivity(), tanVerifiedMsg, Toast.LENGTH_LONG).show();

                        // decideResultPage reads the status that was just stored in the view model
                        // above.
                        decideResultPage();
                    }
                    else
                    {
                        navHelper.navigateFromHere(()->R.id.action_fragmentRequestTan_to_fragmentDecline);
                    }
                }
            }
        });
    }

    private void decideResultPage()
    {
        // Set by verifyTan's success path just before this call, so it is non-null here.
        UserActionStatus lastUserActionStatus = mainViewModel.getLastUserActionStatus();

        EUserActionQesState qesState = lastUserActionStatus.getQesState();

        EUserActionType userActionType = lastVerifyActionIdInternalResult.getUserAction().getType();

        // SIG and CERT leave the user on this screen in some states: SIG with NOT_APPLICABLE, CERT
        // with anything other than DOCUMENT_MISSING or PENDING. Any other action type is handled
        // as identification.
        if( userActionType == EUserActionType.SIG ) {
            // QES by digital signature

            // Sig result handling
            if( qesState == EUserActionQesState.NOT_APPLICABLE )
            {
                // QES not applicable
            }
            else if( qesState == EUserActionQesState.SUCCESSFUL )
            {
                // Redirect to sig redirect page
                navHelper.navigateFromHere(()->R.id.action_fragmentRequestTan_to_fragmentSigRedirect);
            }
            else if( qesState == EUserActionQesState.DOCUMENT_MISSING )
            {
                // A signature action without a document opens the no-document start page.
                navHelper.navigateFromHere(()->R.id.action_fragmentRequestTan_to_fragmentStartSigNoDoc);
            }
            // any other state (expired and cancelled are handled earlier): go to start sig page
            else
            {
                // Any remaining QES state, such as PENDING, opens the start-signature page.
                navHelper.navigateFromHere(()->R.id.action_fragmentRequestTan_to_fragmentStartSig);
            }
        }
        else if( userActionType == EUserActionType.CERT ) {
            // Cert result handling:
            if (qesState == EUserActionQesState.DOCUMENT_MISSING || qesState == EUserActionQesState.PENDING) {
                // Redirect to certification process page
                navHelper.navigateFromHere(()->R.id.action_fragmentRequestTan_to_startCertFragment);
            }
        }
        else
        {
            // IDENTIFICATION
            if( lastUserActionStatus.getIdentPostProcessContinueLink() != null)
            {
                // customized success page as continue link is present
                navHelper.navigateFromHere(()->R.id.action_fragmentRequestTan_to_fragmentSuccessCustomized);
            }
            else
            {
                // Identification: a non-null continue link selects the customized success page,
                // otherwise this standard one is used.
                navHelper.navigateFromHere(()->R.id.action_fragmentRequestTan_to_fragmentSuccessStandard);
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item)
    {
        // The item reaches this method because onCreateView calls setHasOptionsMenu(true); other
        // items go to the default handling.
        if (item.getItemId() == R.id.menu_imprint)
        {
            navHelper.navigateFromHere(()->R.id.action_fragmentRequestTan_to_fragmentImprint);
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }
}
