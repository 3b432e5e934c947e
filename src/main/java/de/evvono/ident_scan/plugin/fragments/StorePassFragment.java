/*
 * Uploads the scanned identity document while a rotating progress image is shown, then routes the
 * flow according to the store outcome. Each view creation converts the view model's doc scanner
 * result, creates a store service from the view model's SDK, and calls storePass with a completion
 * callback. The completion stops the spinner and maps every handled EStoreResult to one of four
 * things: a finish, a retry screen, a CurrentStepHandler prompt, or the next step. The fragment
 * implements IIdentScanFinish itself and forwards each finish to the activity, with
 * alreadyFinished letting at most one through per store run.
 */
package de.evvono.ident_scan.plugin.fragments;

import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.evvono.ident_scan.plugin.ConvertService;
import de.evvono.ident_scan.plugin.CurrentStepHandler;
import de.evvono.ident_scan.plugin.EIdentScanFailReasons;
import de.evvono.ident_scan.plugin.EStoreResult;
import de.evvono.ident_scan.plugin.EStoreServicesConfiguration;
import de.evvono.ident_scan.plugin.IIdentScanFinish;
import de.evvono.ident_scan.plugin.IStorePassSelfIdent;
import de.evvono.ident_scan.plugin.IdentScanViewModel;
import de.evvono.ident_scan.plugin.R;
import de.evvono.ident_scan.plugin.StoreServices;
import de.evvono.mobile_app.sdk.internal.ESelfIdentCurrentStep;
import de.evvono.mobile_app.sdk.internal.SelfIdentIdDoc;
import de.evvono.mobile_app.sdk.internal.SelfIdentStepResult;
import de.evvono.ui_kit_components.ImageRotator;
import de.evvono.ui_kit_components.Navigate;
import de.quavibex.plugin_core.EPluginErrors;

/**
 * The store data fragment.
 */
public class StorePassFragment extends Fragment implements IIdentScanFinish {

    /**
     * Also used as the log tag for this screen.
     */
    public final static String TAG = "storeData";

    private IdentScanViewModel mainViewModel = null;
    private FloatingActionButton cancelButton = null;
    private ImageRotator imageRotator = null;
    private ImageView progressImageStoreData = null;
    /**
     * Set only when a finish actually reaches an attached activity; reset at the start of each
     * store run.
     */
    private boolean alreadyFinished = false;

    /**
     * Kept so the cancel button can cancel a running store; it is replaced by a new service on
     * every run.
     */
    private IStorePassSelfIdent storePassSelfIdent = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mainViewModel = ViewModelProviders.of(getActivity()).get(IdentScanViewModel.class);
        this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.frag_store_data, container, false);

        cancelButton = view.findViewById(R.id.actionButtonStoreData);
        cancelButton.setOnClickListener(cancelButtonListener);

        this.discreetCancelButtonWhiteBackground();

        progressImageStoreData = view.findViewById(R.id.progressImageStoreData);
        // create ImageRotator
        imageRotator = new ImageRotator(progressImageStoreData, this.mainViewModel.getProgressRotation(), this.mainViewModel.getProgressDelay());
        imageRotator.start();
        // The store starts from onCreateView, so each recreation of the view starts another store
        // request.
        this.storePassSelfIdent();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the animation once the view is gone; the completion also stops it, so stop can be
        // called more than once.
        this.imageRotator.stop();
    }

    private void discreetCancelButtonWhiteBackground() {
        this.cancelButton.setBackgroundTintList(ColorStateList.valueOf(this.getResources().getColor(R.color.white)));
        this.cancelButton.setColorFilter(getResources().getColor(R.color.colorPrimary));
        this.cancelButton.setOutlineProvider(null);
    }

    private View.OnClickListener cancelButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Stopped first so the spinner halts at once while cancellation is still pending.
            imageRotator.stop();
            if (storePassSelfIdent != null) {
                // cancels the running service; its completion handles the outcome
                storePassSelfIdent.cancel();
            } else {
                // informs the activity that the user aborted
                finishByUser("StoreData", true);
            }
        }
    };

    private void storePassSelfIdent() {
        // Re-arms the finish guard so this run can report its own outcome.
        alreadyFinished=false;
        // Converts the scanner result held in the view model into the SDK's document type before
        // upload.
        SelfIdentIdDoc selfIdentIdDoc = ConvertService.createDocScannerResultConverter()
                .convertToSelfIdentIdDoc(mainViewModel.getDocScannerResult());

        Log.d(TAG, "StorePassFragment MrzValid: " + selfIdentIdDoc.getIdDocumentValidity().getMrzValid());

        // Built from the SDK instance that the view model holds; the user action info below
        // identifies the session step.
        this.storePassSelfIdent = StoreServices.createStoreDataAndImagesSelfIdentService(mainViewModel.getMobileAppInternalSdk());
        this.storePassSelfIdent.storePass(mainViewModel.getUserActionInfo(), selfIdentIdDoc,
                (storeResult, additionalInfo, currentStepResult) -> storePassSelfIdentCompletion(storeResult, additionalInfo, currentStepResult));
    }

    private void storePassSelfIdentCompletion(EStoreResult result, String additionalInfo, SelfIdentStepResult currentStepResult) {
        // Done before the switch so the spinner stops for every outcome, including results without
        // a case.
        imageRotator.stop(); // Stop the progress indicator

        // Only the two retry-prompt cases fill this, from the step result's message; it stays null
        // when no step result came back.
        String additionalStoreErrorInfo = null;

        // A result with no case here only stops the spinner and leaves the screen as it is.
        switch (result) {

            case SUCCESS_AND_FINISH:
                this.finishWithSuccess(mainViewModel.getResultInfo());
                break;

            case SUCCESS:
                // SUCCESS needs a step result to pick the next screen; without one, it is treated
                // as an API error.
                if (currentStepResult == null) {
                    finishWithFailure("currentStepResult is null", EPluginErrors.API);
                } else {
                    navigateDependingOnSelfIdentState(currentStepResult);
                }
                break;

            case FAILURE_RETRY_VIA_GETSTATUS:
                if (currentStepResult != null) {
                    additionalStoreErrorInfo = currentStepResult.getMessage();
                }
                // This fragment is passed as the third argument, so any IIdentScanFinish calls
                // made on it go through the alreadyFinished guard.
                CurrentStepHandler currentStepHandler = new CurrentStepHandler(getActivity(), mainViewModel, this);
                currentStepHandler.promptRetryViaGetSelfIdentStatus(additionalStoreErrorInfo);
                break;

            case FAILURE_SESSION_EXPIRED:
                // The info comes from the enum constant's getAdditionalInfo, not from the
                // callback's additionalInfo argument.
                finishWithFailure(result.getAdditionalInfo(), EPluginErrors.SESSION_EXPIRED);
                break;

            case FAILURE_NOMORE_TRIES:
                if (currentStepResult != null) {
                    additionalStoreErrorInfo = currentStepResult.getMessage();
                }
                // Reuses the variable declared in the earlier case, because both cases share the
                // switch's scope.
                currentStepHandler = new CurrentStepHandler(getActivity(), mainViewModel, this);
                currentStepHandler.promptNoTriesLeft(additionalStoreErrorInfo);
                break;

            case FAILURE_DECISION:
                // A negative decision on the document is reported as a DOCSCAN failure with no
                // info text.
                finishWithFailure("", EIdentScanFailReasons.DOCSCAN);
                break;

            case FAILURE_CANCELED:
                // Ends the same way as the cancel button does when no service exists.
                finishByUser("StoreData", true);
                break;

            case FAILURE_USERACTION_NOTFOUND:
                this.finishWithFailure("", EPluginErrors.USERACTION_NOT_FOUND);
                break;

            case FAILURE_RETRY:
                // Navigates to the retry screen without setting a new retry message.
                Navigate.to(getActivity(), RetryDocScanFragment.class, RetryDocScanFragment.TAG, R.id.identscan_container);
                break;

            case FAILURE_API:
                this.finishWithFailure(result.getAdditionalInfo(), EPluginErrors.API);
                break;

            case FAILURE_ACCESS_DENIED:
                this.finishWithFailure(result.getAdditionalInfo(), EPluginErrors.ACCESS_DENIED);
                break;

            case FAILURE_TECHNICAL:
                this.finishWithFailure(result.getAdditionalInfo(), EPluginErrors.TECHNICAL);
                break;

            case FAILURE_NOT_ALLOWED:
                this.finishWithFailure(result.getAdditionalInfo(), EPluginErrors.NOT_ALLOWED);
                break;

            case FAILURE_IMAGESIZE:
                this.finishWithFailure(result.getAdditionalInfo(), EIdentScanFailReasons.DOCSCAN_IMAGE_SIZE);
                break;

            case FAILURE_MISSING_RECOGNIZED_DOCUMENT:
                if(getContext() != null) {
                    // The first match wins; for example, "noDocument,frontOfDocument" selects the
                    // no-document text. With no match or no context, the previous retry message
                    // stays in place.
                    if(additionalInfo.contains("noDocument")){
                        this.mainViewModel.setRetryDocScanMessage(getContext().getString(R.string.store_pass_missing_recognized_document_no_document));
                    } else if(additionalInfo.contains("tooManyPages")){
                        this.mainViewModel.setRetryDocScanMessage(getContext().getString(R.string.store_pass_missing_recognized_document_too_many_pages));
                    } else if(additionalInfo.contains("frontOfDocument")){
                        this.mainViewModel.setRetryDocScanMessage(getContext().getString(R.string.store_pass_missing_recognized_document_front_of_document));
                    }else if(additionalInfo.contains("backOfDocument")){
                        this.mainViewModel.setRetryDocScanMessage(getContext().getString(R.string.store_pass_missing_recognized_document_back_of_document));
                    }
                }
                // Navigation to the retry screen happens whether or not a message was set.
                Navigate.to(getActivity(), RetryDocScanFragment.class, RetryDocScanFragment.TAG, R.id.identscan_container);
                break;
        }
    }

    // in case of success navigate to scanDocument, liveness or portrait fragment
    // (depending on next step)
    private void navigateDependingOnSelfIdentState(SelfIdentStepResult currentStepResult) {

        ESelfIdentCurrentStep currentStep = currentStepResult.getCurrentStep();
        // A step result without a current step cannot be routed, so it ends as an API error.
        if (currentStep == null) {
            finishWithFailure("", EPluginErrors.API);
            return;
        }

        // for service configuration EStoreServicesConfiguration.UITEST
        // always continue with portrait
        if (StoreServices.getStoreConfiguration() == EStoreServicesConfiguration.UITEST) {
            // In UITEST the step the server reported is replaced, so tests always land on the
            // portrait step.
            currentStep = ESelfIdentCurrentStep.PORTRAIT;
        }

        CurrentStepHandler currentStepHandler = new CurrentStepHandler(getActivity(), mainViewModel, this);
        // The handler picks the next screen from the step and passes along the server's message.
        currentStepHandler.handleCurrentStep(currentStep, currentStepResult.getMessage());
    }

    // IIdentScanFinish

    @Override
    public void finishWithSuccess(String info) {
        // A second finish, from the completion or from CurrentStepHandler, is dropped once one has
        // been forwarded.
        if(alreadyFinished) return;
        FragmentActivity activity = this.getActivity();
        // With no activity attached the flag stays false, so a later finish can still get through.
        if (activity != null) {
            alreadyFinished=true;
            ((IIdentScanFinish)activity).finishWithSuccess(info);
        }
    }

    @Override
    public void finishWithFailure(String info, EIdentScanFailReasons failReason) {
        // Same guard as finishWithSuccess; only the first finish of a run is forwarded.
        if(alreadyFinished) return;
        FragmentActivity activity = this.getActivity();
        if (activity != null) {
            alreadyFinished=true;
            ((IIdentScanFinish) activity).finishWithFailure(info, failReason);
        }
    }

    @Override
    public void finishWithFailure(String info, EPluginErrors pluginError) {
        // Overload for plugin-level errors, guarded by the same alreadyFinished flag.
        if(alreadyFinished) return;
        FragmentActivity activity = this.getActivity();
        if (activity != null) {
            alreadyFinished=true;
            ((IIdentScanFinish) activity).finishWithFailure(info, pluginError);
        }
    }

    @Override
    public void finishByUser(String info, boolean askUserConfirm) {
        // A user abort is forwarded only when no other finish has gone out for this run.
        if(alreadyFinished) return;
        FragmentActivity activity = this.getActivity();
        if (activity != null) {
            alreadyFinished=true;
            ((IIdentScanFinish) activity).finishByUser(info, askUserConfirm);
        }
    }

}
