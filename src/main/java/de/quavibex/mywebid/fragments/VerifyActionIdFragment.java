/*
 * Runs the check of an action ID on a screen that shows a spinning progress image and then either
 * moves to the next screen of the flow or shows a dialog. onCreateView reads the raw ID from the
 * activity-scoped MainViewModel and starts the work. doVerification then picks the environment,
 * builds the SDK and stores it in the view model. doInternalVerification starts the verification
 * task, and its callback stores the result and maps the ident and QES states to a dialog or a
 * navigation. Legal terms are a detour: getLegalTerms loads them and opens the legal notices
 * screen, and on a later view creation doConfirmLegalTerms confirms them and then repeats the
 * verification. Each task is kept in a field so onDestroyView can cancel it, and the
 * back-confirmation dialog is kept so any callback can close it.
 */
package de.quavibex.mywebid.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import de.evvono.mobile_app.sdk.WebIdSdkEnvironment;
import de.evvono.mobile_app.sdk.domain.EUserActionIdentState;
import de.evvono.mobile_app.sdk.domain.EUserActionQesState;
import de.evvono.mobile_app.sdk.domain.EUserActionType;
import de.evvono.mobile_app.sdk.domain.UserActionInfo;
import de.evvono.mobile_app.sdk.internal.EndUserDialog;
import de.evvono.mobile_app.sdk.internal.IWebIdMobileAppInternalSdk;
import de.evvono.mobile_app.sdk.internal.IWebIdMobileAppInternalSdkFactory;
import de.evvono.mobile_app.sdk.internal.IdentScanInfo;
import de.evvono.mobile_app.sdk.internal.LegalTerm;
import de.evvono.mobile_app.sdk.internal.VerifyActionIdInternalResult;
import de.evvono.mobile_app.sdk.internal.impl.WebIdMobileAppInternalSdkFactory;
import de.quavibex.mywebid.ISystemBackButtonPressedListener;
import de.quavibex.mywebid.ImageRotator;
import de.quavibex.mywebid.MainActivity;
import de.quavibex.mywebid.MainViewModel;
import de.quavibex.mywebid.OurAlertDialogBuilder;
import de.quavibex.mywebid.R;
import de.quavibex.mywebid.tasksnew.ApiHelper;
import de.quavibex.mywebid.tasksnew.AsyncTaskResult;
import de.quavibex.mywebid.tasksnew.EApiResult;
import de.quavibex.mywebid.tasksnew.EWebIDEnv;
import de.quavibex.mywebid.tasksnew.IOnPostExecuteCallback;

import java.util.List;

/**
 * Fragment that also receives system back presses from MainActivity; every result path ends in
 * navigating up, navigating to another screen, or a dialog whose buttons do one of those or leave
 * the screen as it is.
 */
public class VerifyActionIdFragment extends Fragment implements ISystemBackButtonPressedListener
{
    final private Handler handler = new Handler();
    /**
     * Verification task returned by ApiHelper; reassigned on each call of doInternalVerification,
     * including retries, and cancelled in onDestroyView if it has not finished.
     */
    AsyncTask<String, Void, AsyncTaskResult<VerifyActionIdInternalResult>> myVerifyActionIdInternalTask = null;
    /**
     * Task that loads the legal terms; reassigned on each getLegalTerms call, including the retry
     * from its network error dialog.
     */
    AsyncTask<UserActionInfo, Void, AsyncTaskResult<List<LegalTerm>>> myGetLegalTermsTask = null;
    /**
     * Task that confirms accepted legal terms; reassigned on each doConfirmLegalTerms call,
     * including its retry.
     */
    AsyncTask<UserActionInfo, Void, AsyncTaskResult<Void>> myConfirmLegalTermsTask = null;
    private NavHelper navHelper;
    private ImageView progressImage;
    private Toolbar toolbar;
    /**
     * Kept after showing so each task callback can dismiss it if it is still open when a result
     * arrives, before the next dialog or navigation replaces the screen content.
     */
    private AlertDialog backNavigationDialog = null;
    /**
     * Shared with the activity's other fragments; it carries the raw action ID, the SDK instance,
     * the last verification result, the legal terms and the confirm flag into and out of this
     * screen.
     */
    private MainViewModel mainViewModel = null;
    /**
     * Created and started in onCreateView; stopped when a verification result arrives, when the
     * back dialog opens and in onDestroyView, and started again on a retry or when the user
     * answers no to leaving.
     */
    private ImageRotator imageRotator = null;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Using the activity as owner returns the same MainViewModel instance that other fragments
        // of that activity get, so state set elsewhere is visible here; onCreateView depends on
        // this field being set first.
        mainViewModel = new ViewModelProvider(getActivity()).get(MainViewModel.class);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Created per view so navigation calls act from this fragment.
        navHelper = new NavHelper(this);

        View view = inflater.inflate(R.layout.frag_verify_action_id, container, false);

        progressImage = view.findViewById(R.id.progressImage);

        // The fragment's own toolbar becomes the activity's action bar, which makes its home item
        // arrive in onOptionsItemSelected as android.R.id.home.
        toolbar = view.findViewById(R.id.toolbarVerifyActionId);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);

        String rawActionId = mainViewModel.getRawActionId();

        // The title shows the ID with its prefix removed, while doVerification still gets the raw
        // ID, because it derives the environment from that raw form.
        String actionId = EWebIDEnv.removePrefixFromActionId(rawActionId);
        toolbar.setTitle(getString(R.string.toolbar_action_id, actionId));

        setHasOptionsMenu(true);
        ((MainActivity)getActivity()).addSystemBackButtonPressedListener("VerifyActionIdFragment", this);

        // The rotation step is read through TypedValue because it is stored as a float dimension
        // resource; getValue with resolveRefs true follows references to the final value.
        TypedValue typedValue = new TypedValue();
        getResources().getValue(R.dimen.progress_rotation, typedValue, true);
        // The rotator takes the image, the float step and the integer delay read from resources.
        imageRotator = new ImageRotator(progressImage, typedValue.getFloat(), getResources().getInteger(R.integer.progress_delay));
        imageRotator.start();

        // Verification starts on every view creation, including when this screen is shown again
        // after the legal notices screen; that is how doInternalVerification sees a pending legal
        // terms confirmation.
        doVerification(rawActionId);

        return view;
    }


    private void doVerification(String rawActionId)
    {
        // The normalized ID is what goes to the SDK, while the raw ID is still used below to pick
        // the environment.
        String normalizedActionId = EWebIDEnv.normalizeActionId(rawActionId);

        // The environment decides the URI, the pins and the credentials the SDK is built with.
        EWebIDEnv env = EWebIDEnv.retrieveEnvFromActionId(rawActionId);
        // Only non-production environments get a subtitle, so the user can tell a test run apart.
        if (env != EWebIDEnv.PRODUCTION)
        {
            toolbar.setSubtitle(env.getName());
        }

        // A new SDK instance is built on each call and replaces any earlier one in the view model,
        // so later calls here and in other fragments use the one matching this action ID's
        // environment.
        IWebIdMobileAppInternalSdkFactory factory = new WebIdMobileAppInternalSdkFactory();
        // Built from the environment's URI and its SHA pin values.
        WebIdSdkEnvironment sdkEnv = new WebIdSdkEnvironment(env.getUri(), env.getShaPins());

        mainViewModel
                .setWebIdMobileAppInternalSdk(factory.create(sdkEnv,
                        env.getUsername(),
                        env.getApiKey(),
                        getActivity()));

        // Passes the normalized ID; retries inside doInternalVerification reuse that same value.
        doInternalVerification(normalizedActionId);
    }


    private void doInternalVerification(final String actionId)
    {
        // When the flag is set, the confirmation runs instead of the verification; clearing it
        // first means a later call (after the confirmation succeeds, or from the retry button)
        // runs the verification instead of confirming again.
        if (mainViewModel.getConfirmLegalTermsOnVerifyActionId())
        {
            // Legal terms were accepted by the user: confirm them first,
            // the verification is repeated once the confirmation succeeded.
            mainViewModel.setConfirmLegalTermsOnVerifyActionId(false);

            doConfirmLegalTerms();

            return;
        }

        // The callback below handles every outcome of the verification; the task object is kept in
        // the field for cancellation.
        myVerifyActionIdInternalTask =
                ApiHelper.verifyActionIdInternalInTask(mainViewModel.getWebIdMobileAppInternalSdk(), actionId,
                        new IOnPostExecuteCallback<AsyncTaskResult<VerifyActionIdInternalResult>>()
                        {
                            @Override
                            public void onPostExecute(AsyncTaskResult<VerifyActionIdInternalResult> asyncResult)
                            {
                                // A result arriving while the user is asked whether to leave
                                // closes that question, so only the result dialog or the next
                                // screen remains.
                                if ((backNavigationDialog != null) && backNavigationDialog.isShowing())
                                {
                                    backNavigationDialog.dismiss();
                                }

                                EApiResult apiResult = asyncResult.getApiResult();

                                // These stay null when the result is null, which the state checks
                                // below then treat as no match.
                                EUserActionIdentState identState = null;
                                EUserActionQesState qesState = null;
                                EndUserDialog endUserDialog = null;

                                VerifyActionIdInternalResult verifyActionIdInternalResult = asyncResult.getResult();

                                // A null result can come with any apiResult; with SUCCESS and a
                                // null result, none of the state checks match, endUserDialog stays
                                // null, and resultNavigation ends in identStateUnknownDialog.
                                if (verifyActionIdInternalResult != null)
                                {
                                    identState = verifyActionIdInternalResult.getUserAction().getUserActionStatus().getIdentState();
                                    qesState = verifyActionIdInternalResult.getUserAction().getUserActionStatus().getQesState();
                                    endUserDialog = verifyActionIdInternalResult.getInternalConfiguration().getHint();
                                }

                                // Stored even when null, because getLegalTerms and
                                // doConfirmLegalTerms read the last result from the view model
                                // instead of receiving it as an argument.
                                mainViewModel.setLastVerifyActionIdInternalResult(verifyActionIdInternalResult);

                                // Stopped before the activity check so it also stops when no
                                // dialog can be shown.
                                imageRotator.stop();
                                if (getActivity() == null)
                                {
                                    // Without an activity no dialogs can be shown
                                    return;
                                }

                                // Failures show one of three dialogs and return, so the state
                                // handling below runs only for SUCCESS.
                                if (apiResult != EApiResult.SUCCESS)
                                {
                                    // A network failure offers a retry with the same ID or cancel,
                                    // which navigates up; the dialog is built not cancelable so
                                    // one of the buttons must be used.
                                    if (apiResult == EApiResult.IO_FAILURE)
                                    {

                                        new OurAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme)
                                                .setTitle(R.string.error_title)
                                                .setMessage(R.string.network_error_message)
                                                .setPositiveButton(R.string.retry_button,
                                                        new DialogInterface.OnClickListener()
                                                        {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which)
                                                            {
                                                                // The rotator restarts so the user sees the new
                                                                // attempt running; doInternalVerification checks the
                                                                // confirm flag again before verifying.
                                                                imageRotator.start();

                                                                // try again
                                                                doInternalVerification(actionId);
                                                            }
                                                        })
                                                .setNegativeButton(R.string.cancel_button,
                                                        new DialogInterface.OnClickListener()
                                                        {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which)
                                                            {
                                                                // Cancel verification and navigate up.
                                                                navHelper.navigateUp();
                                                            }
                                                        })
                                                .setCancelable(false)
                                                .show();
                                    }
                                    else if (apiResult == EApiResult.SHOW_ENDUSERDIALOG)
                                    {
                                        // For this result the title and message text come from the
                                        // EApiResult value itself rather than from string
                                        // resources; OK navigates up.
                                        new OurAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme)
                                                .setTitle(apiResult.getTitle())
                                                .setMessage(apiResult.getMessageText())
                                                .setPositiveButton(R.string.ok_button,
                                                        new DialogInterface.OnClickListener()
                                                        {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which)
                                                            {
                                                                navHelper.navigateUp();
                                                            }
                                                        })
                                                .setCancelable(false)
                                                .show();
                                    }
                                    else
                                    {
                                        // Any other failure shows the message resource that
                                        // belongs to the EApiResult value; OK navigates up.
                                        new OurAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme)
                                                .setTitle(R.string.error_title)
                                                .setMessage(apiResult.getMessageID())
                                                .setPositiveButton(R.string.ok_button,
                                                        new DialogInterface.OnClickListener()
                                                        {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which)
                                                            {
                                                                navHelper.navigateUp();
                                                            }
                                                        })
                                                .setCancelable(false)
                                                .show();
                                    }

                                    return;
                                }

                                // These states end the flow with a dialog whose OK navigates up;
                                // each branch returns, so the first matching state decides.
                                if (identState == EUserActionIdentState.UNSUCCESSFUL)
                                {
                                    unsuccessfulDialog();
                                    return;
                                }
                                else if (identState == EUserActionIdentState.CANCELED)
                                {
                                    canceledDialog();
                                    return;
                                }
                                else if (identState == EUserActionIdentState.EXPIRED)
                                {
                                    expiredDialog();
                                    return;
                                }
                                else if (identState == EUserActionIdentState.EID_PENDING_AUTHADA)
                                {
                                    eidAuthadaPendingDialog();
                                    return;
                                }
                                else if (identState == EUserActionIdentState.NOT_SUPPORTED)
                                {
                                    identNotSupportedDialog();
                                    return;
                                }
                                else if (identState == EUserActionIdentState.AGENT_EDITING)
                                {
                                    alreadyProcessingDialog();
                                    return;
                                }
                                else if (identState == EUserActionIdentState.SUCCESSFUL)
                                {
                                    // A SUCCESSFUL ident with QES NOT_APPLICABLE or SUCCESSFUL
                                    // counts as already confirmed; any other QES state, for
                                    // example PENDING, falls through to the hint and to
                                    // resultNavigation.
                                    if (qesState == EUserActionQesState.NOT_APPLICABLE)
                                    {
                                        alreadyConfirmedDialog();
                                        return;
                                    }
                                    else if (qesState == EUserActionQesState.SUCCESSFUL)
                                    {
                                        alreadyConfirmedDialog();
                                        return;
                                    }
                                }

                                // A hint from the internal configuration is shown first, and only
                                // its OK button continues to resultNavigation, so the next screen
                                // opens after the user has read it.
                                if (endUserDialog != null)
                                {
                                    new OurAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme)
                                            .setTitle(endUserDialog.getLocalizedTitle())
                                            .setMessage(endUserDialog.getLocalizedMessage())
                                            .setPositiveButton(getActivity().getResources().getString(R.string.ok_button),
                                                    new DialogInterface.OnClickListener()
                                                    {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which)
                                                        {
                                                            // The result is captured from the enclosing
                                                            // callback; resultNavigation derives the states from
                                                            // it again.
                                                            resultNavigation(verifyActionIdInternalResult);
                                                        }
                                                    })
                                            .setCancelable(false)
                                            .show();

                                    return;
                                }

                                // Reached without a hint; the states that ended the flow above
                                // have already returned.
                                resultNavigation(verifyActionIdInternalResult);
                            }


                            // Maps the remaining states to the next screen: legal terms, eCheck,
                            // call, pre-check, auto-ident, signature or certificate, and shows the
                            // unknown state dialog when nothing matches.
                            private void resultNavigation(VerifyActionIdInternalResult verifyActionIdInternalResult)
                            {
                                EUserActionIdentState identState = null;
                                EUserActionQesState qesState = null;
                                EUserActionType userActionType = null;

                                // A null result leaves all three values null, which matches none
                                // of the branches below.
                                if (verifyActionIdInternalResult != null)
                                {
                                    identState = verifyActionIdInternalResult.getUserAction().getUserActionStatus().getIdentState();
                                    qesState = verifyActionIdInternalResult.getUserAction().getUserActionStatus().getQesState();
                                    userActionType = verifyActionIdInternalResult.getUserAction().getType();
                                }

                                // Legal terms must be loaded and accepted before anything else;
                                // getLegalTerms reads the result stored in the view model, not the
                                // argument here.
                                if (identState == EUserActionIdentState.LEGAL_TERMS_CONFIRMATION_REQUIRED)
                                {
                                    getLegalTerms();
                                    return;
                                }

                                if (identState == EUserActionIdentState.ECHECK_PENDING)
                                {
                                    navHelper.navigateFromHere(() -> R.id.action_fragmentVerifyActionId_to_startECheckFragment);
                                    return;
                                }

                                // VIDEOCALL_PENDING and TAN_PENDING both lead to the start call
                                // screen.
                                if (identState == EUserActionIdentState.VIDEOCALL_PENDING
                                        || identState == EUserActionIdentState.TAN_PENDING)
                                {
                                    navHelper.navigateFromHere(() -> R.id.action_fragmentVerifyActionId_to_fragmentStartCall);
                                    return;
                                }

                                if (identState == EUserActionIdentState.PRECHECK_PENDING)
                                {
                                    // Without a scan license the pre-check screen is not opened
                                    // and a dialog that navigates up is shown instead.
                                    if (hasPrecheckLicense(verifyActionIdInternalResult))
                                    {
                                        navHelper.navigateFromHere(() -> R.id.action_fragmentVerifyActionId_to_startPreCheckFragment);
                                    }
                                    else
                                    {
                                        precheckPendingDialog();
                                    }
                                    return;
                                }

                                if (identState == EUserActionIdentState.AUTO_IDENT_PENDING)
                                {
                                    // The auto-ident screen needs the same scan license check as
                                    // the pre-check screen.
                                    if (hasPrecheckLicense(verifyActionIdInternalResult))
                                    {
                                        navHelper.navigateFromHere(() -> R.id.action_fragmentVerifyActionId_to_startAutoIdentFragment);
                                    }
                                    else
                                    {
                                        autoidentPendingDialog();
                                    }
                                    return;
                                }

                                // Both the QES state and the action type decide the screen; for
                                // example SIG with PENDING opens the signature screen, SIG with
                                // DOCUMENT_MISSING opens the no-document signature screen, and
                                // CERT with either state opens the certificate screen.
                                if (identState == EUserActionIdentState.SUCCESSFUL)
                                {
                                    if (((qesState == EUserActionQesState.PENDING) && (userActionType == EUserActionType.SIG)))
                                    {

                                        navHelper.navigateFromHere(() -> R.id.action_fragmentVerifyActionId_to_fragmentStartSig);
                                        return;
                                    }
                                    else if (((qesState == EUserActionQesState.DOCUMENT_MISSING) && (userActionType == EUserActionType.SIG)))
                                    {

                                        navHelper.navigateFromHere(() -> R.id.action_fragmentVerifyActionId_to_fragmentStartSigNoDoc);
                                        return;
                                    }
                                    else if (((qesState == EUserActionQesState.DOCUMENT_MISSING) || (qesState == EUserActionQesState.PENDING)) && (userActionType == EUserActionType.CERT))
                                    {
                                        navHelper.navigateFromHere(() -> R.id.action_fragmentVerifyActionId_to_startCertFragment);
                                        return;
                                    }
                                }

                                // Reached for a null result, a state with no branch, or a
                                // SUCCESSFUL state whose QES state and type match none of the
                                // three cases above, such as PENDING with a type that is neither
                                // SIG nor CERT.
                                identStateUnknownDialog();
                            }
                        }
                );
    }


    /**
     * Returns true only when the internal configuration has scan info and that info has a non-null
     * license; the result must be non-null, which holds at both call sites because a non-null
     * identState comes only from a non-null result.
     */
    private boolean hasPrecheckLicense(VerifyActionIdInternalResult verifyActionIdInternalResult)
    {
        boolean hasLicense = false;

        IdentScanInfo identScanInfo = verifyActionIdInternalResult.getInternalConfiguration().getIdentScanInfo();

        // No scan info means no license, so the nested getter below is never called on null.
        if (identScanInfo == null)
        {
            return false;
        }

        if (verifyActionIdInternalResult.getInternalConfiguration().getIdentScanInfo().getIdentScanLicense() != null)
        {
            hasLicense = true;
        }

        return hasLicense;
    }


    private void unsuccessfulDialog()
    {
        doDialog(R.string.unsuccessful_title, R.string.unsuccessful_message);
    }


    private void alreadyProcessingDialog()
    {
        doDialog(R.string.already_processing_title, R.string.already_processing_message);
    }


    private void precheckPendingDialog()
    {
        doDialog(R.string.precheck_pending_title, R.string.precheck_pending_message);
    }


    private void autoidentPendingDialog()
    {
        doDialog(R.string.autoident_pending_title, R.string.autoident_pending_message);
    }


    private void eidAuthadaPendingDialog()
    {
        doDialog(R.string.eid_authada_pending_title, R.string.eid_authada_pending_message);
    }


    private void identNotSupportedDialog()
    {
        doDialog(R.string.ident_not_supported_title, R.string.ident_not_supported_message);
    }


    /**
     * Shown when the legal terms request succeeds but yields a null or empty list; like the other
     * simple dialogs, OK leaves the screen.
     */
    private void emptyLegalTermsDialog()
    {
        doDialog(R.string.legalterms_empty_title, R.string.legalterms_empty_message);
    }


    private void expiredDialog()
    {
        doDialog(R.string.expired_title, R.string.expired_message);
    }


    private void canceledDialog()
    {
        doDialog(R.string.canceled_title, R.string.canceled_message);
    }


    /**
     * Used both for a finished QES and for an action with no QES step.
     */
    private void alreadyConfirmedDialog()
    {
        doDialog(R.string.already_confirmed_title, R.string.already_confirmed_message);
    }


    /**
     * Fallback for any state resultNavigation does not route.
     */
    private void identStateUnknownDialog()
    {
        doDialog(R.string.error_title, R.string.identstate_unknown);
    }


    /**
     * Shared by all the one-line dialog methods above: shows the given title and message resources
     * with an OK button that navigates up, and is built not cancelable so the user has to press
     * OK.
     */
    private void doDialog(int titleId, int messageId)
    {
        new OurAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme)
                .setTitle(titleId)
                .setMessage(messageId)
                .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        navHelper.navigateUp();
                    }
                })
                .setCancelable(false)
                .show();
    }


    /**
     * Tears down everything onCreateView and the task calls set up: unfinished tasks are
     * cancelled, the rotator stops and the back listener is removed.
     */
    @Override
    public void onDestroyView()
    {
        // Each field is checked for null because a task field is set only once its call has run.
        if (myVerifyActionIdInternalTask != null)
        {
            // Only unfinished tasks are cancelled; a finished task is just dropped.
            if (myVerifyActionIdInternalTask.getStatus() != AsyncTask.Status.FINISHED)
            {
                // Passing true lets AsyncTask interrupt the worker thread if it is running.
                boolean mayInterruptIfRunning = true;
                myVerifyActionIdInternalTask.cancel(mayInterruptIfRunning);
            }
            // Cleared so the task object is not held after the view is gone.
            myVerifyActionIdInternalTask = null;
        }

        if (myGetLegalTermsTask != null)
        {
            if (myGetLegalTermsTask.getStatus() != AsyncTask.Status.FINISHED)
            {
                boolean mayInterruptIfRunning = true;
                myGetLegalTermsTask.cancel(mayInterruptIfRunning);
            }
            myGetLegalTermsTask = null;
        }

        if (myConfirmLegalTermsTask != null)
        {
            if (myConfirmLegalTermsTask.getStatus() != AsyncTask.Status.FINISHED)
            {
                boolean mayInterruptIfRunning = true;
                myConfirmLegalTermsTask.cancel(mayInterruptIfRunning);
            }
            myConfirmLegalTermsTask = null;
        }

        // Stops the progress animation tied to the view that is being destroyed.
        imageRotator.stop();
        ((MainActivity)getActivity()).removeSystemBackButtonPressedListener("VerifyActionIdFragment");

        super.onDestroyView();
    }


    /**
     * Instead of leaving at once, a system back press opens the leave confirmation dialog.
     */
    @Override
    public boolean onBackPressed()
    {
        // Show do you really want to quit dialog
        showBackNavigationDialog();

        // Returns true in every case; leaving happens only through the dialog's yes button.
        return true;
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        // Every menu entry is removed, so only the toolbar's home item remains active on this
        // screen.
        menu.clear();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toolbar home item asks for confirmation the same way the system back button does.
        if (item.getItemId() == android.R.id.home)
        {
            showBackNavigationDialog();

            return true;
        }

        // Any other item goes to the default handling.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Pauses the progress animation while the question is shown and keeps the dialog so a task
     * result can close it.
     */
    private void showBackNavigationDialog()
    {
        imageRotator.stop();

        // Unlike the result dialogs this one is not set non-cancelable, so it can also be
        // dismissed without a button.
        backNavigationDialog = new OurAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme)
                .setTitle(R.string.verify_action_id_back_navigation_title)
                .setMessage(R.string.verify_action_id_back_navigation_message)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        // Yes leaves the screen; running tasks are then cancelled in
                        // onDestroyView.
                        navHelper.navigateUp();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        // No resumes the animation because the verification is still running.
                        imageRotator.start();
                    }
                })
                .show();
    }


    /**
     * Loads the legal terms for the stored user action and, when there are any, stores them in the
     * view model and opens the legal notices screen.
     */
    private void getLegalTerms()
    {
        IWebIdMobileAppInternalSdk webIdMobileAppSdk = mainViewModel.getWebIdMobileAppInternalSdk();
        // Relies on the verification callback having stored a non-null result, which holds when
        // called from the legal terms branch of resultNavigation.
        VerifyActionIdInternalResult verifyActionIdInternalResult = mainViewModel.getLastVerifyActionIdInternalResult();

        // Cleared first so a list from an earlier load is not left in the view model if this load
        // fails or returns nothing.
        mainViewModel.setLegalTerms(null);

        // The callback handles failures with dialogs and success with navigation or the empty
        // dialog.
        myGetLegalTermsTask =
                ApiHelper.getLegalTermsInTask(webIdMobileAppSdk, verifyActionIdInternalResult.getUserAction(),
                        new IOnPostExecuteCallback<AsyncTaskResult<List<LegalTerm>>>()
                        {
                            @Override
                            public void onPostExecute(AsyncTaskResult<List<LegalTerm>> asyncResult)
                            {
                                // Closes an open leave dialog before the result is handled, as in
                                // the verification callback.
                                if ((backNavigationDialog != null) && backNavigationDialog.isShowing())
                                {
                                    backNavigationDialog.dismiss();
                                }

                                EApiResult apiResult = asyncResult.getApiResult();

                                // Without an activity neither dialogs nor navigation from here can
                                // be handled.
                                if (getActivity() == null)
                                {
                                    // Without an activity no dialogs can be shown
                                    return;
                                }

                                if (apiResult != EApiResult.SUCCESS)
                                {
                                    // On a network failure retry calls getLegalTerms again, which
                                    // clears the stored terms and starts a new task.
                                    if (apiResult == EApiResult.IO_FAILURE)
                                    {

                                        new OurAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme)
                                                .setTitle(R.string.error_title)
                                                .setMessage(R.string.network_error_message)
                                                .setPositiveButton(R.string.retry_button,
                                                        new DialogInterface.OnClickListener()
                                                        {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which)
                                                            {
                                                                getLegalTerms();
                                                            }
                                                        })
                                                .setNegativeButton(R.string.cancel_button,
                                                        new DialogInterface.OnClickListener()
                                                        {
                                                            // Cancel closes the dialog and leaves the user on
                                                            // this screen, where back or home still lead out.
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which)
                                                            {
                                                            }
                                                        })
                                                .show();
                                    }
                                    else
                                    {

                                        // Other failures show the message for the EApiResult
                                        // value; OK only closes the dialog.
                                        new OurAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme)
                                                .setTitle(R.string.error_title)
                                                .setMessage(apiResult.getMessageID())
                                                .setPositiveButton(R.string.ok_button,
                                                        new DialogInterface.OnClickListener()
                                                        {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which)
                                                            {
                                                            }
                                                        })
                                                .show();
                                    }

                                    return;
                                }

                                List<LegalTerm> legalTerms = asyncResult.getResult();
                                // A null list and an empty list are treated the same and end with
                                // the empty terms dialog, whose OK navigates up.
                                if ((legalTerms == null) || (legalTerms.size() <= 0))
                                {
                                    emptyLegalTermsDialog();
                                }
                                else
                                {
                                    // Stored before navigating so the legal notices screen can
                                    // read the terms from the shared view model.
                                    mainViewModel.setLegalTerms(legalTerms);
                                    navHelper.navigateFromHere(() -> R.id.action_fragmentVerifyActionId_to_fragmentLegalNotices);
                                }
                            }
                        });
    }


    /**
     * Sends the legal terms the user confirmed, then repeats the verification so the action's
     * state after confirmation decides the next screen.
     */
    private void doConfirmLegalTerms()
    {
        IWebIdMobileAppInternalSdk webIdMobileAppSdk = mainViewModel.getWebIdMobileAppInternalSdk();
        // The confirmed terms and the last result both come from the view model, set during the
        // earlier visit to this screen and on the legal notices screen.
        List<LegalTerm> legalTerms = mainViewModel.getConfimedLegalTerms();
        VerifyActionIdInternalResult verifyActionIdInternalResult = mainViewModel.getLastVerifyActionIdInternalResult();

        // The callback shows error dialogs on failure and restarts verification on success.
        myConfirmLegalTermsTask = ApiHelper.confirmLegalTermsInTask(webIdMobileAppSdk,
                verifyActionIdInternalResult.getUserAction(), legalTerms,
                new IOnPostExecuteCallback<AsyncTaskResult<Void>>()
                {
                    @Override
                    public void onPostExecute(AsyncTaskResult<Void> asyncResult)
                    {
                        // Closes an open leave dialog so it does not stay over the next dialog or
                        // screen.
                        if ((backNavigationDialog != null) && backNavigationDialog.isShowing())
                        {
                            backNavigationDialog.dismiss();
                        }

                        EApiResult apiResult = asyncResult.getApiResult();

                        if (apiResult != EApiResult.SUCCESS)
                        {
                            // The activity check sits only on the failure path because only that
                            // path shows dialogs here.
                            if (getActivity() == null)
                            {
                                // Without an activity no dialogs can be shown
                                return;
                            }

                            if (apiResult == EApiResult.IO_FAILURE)
                            {
                                // Retry calls doConfirmLegalTerms directly; calling
                                // doInternalVerification would verify instead, because the confirm
                                // flag was already cleared.
                                new OurAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme)
                                        .setTitle(R.string.error_title)
                                        .setMessage(R.string.network_error_message)
                                        .setPositiveButton(R.string.retry_button, new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                // try again
                                                doConfirmLegalTerms();
                                            }
                                        })
                                        .setNegativeButton(R.string.cancel_button,
                                                new DialogInterface.OnClickListener()
                                                {
                                                    // Cancel only closes the dialog and leaves the user
                                                    // on this screen.
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which)
                                                    {
                                                    }
                                                })
                                        .show();
                            }
                            else
                            {
                                // Other failures show the message for the EApiResult value, and OK
                                // navigates up.
                                new OurAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme)
                                        .setTitle(R.string.error_title)
                                        .setMessage(apiResult.getMessageID())
                                        .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                navHelper.navigateUp();
                                            }
                                        })
                                        .show();
                            }

                            return;
                        }

                        // Confirm legal terms api call succeeded

                        mainViewModel.setDoConfirmLegalTerms(false, mainViewModel.getLegalTerms());

                        // After clearing the confirm state in the view model, verification runs
                        // again with the action ID from the stored user action; the confirm flag
                        // is already false, so this call verifies instead of confirming again.
                        doInternalVerification(verifyActionIdInternalResult.getUserAction().getActionId());
                    }
                });
    }

}
