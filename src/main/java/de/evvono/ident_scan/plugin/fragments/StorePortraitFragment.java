/*
 * Uploads the captured portrait, plus liveness and liveness-angle images when liveness detection
 * is enabled, through a store service while a rotating progress image is shown, then routes on the
 * result. onCreate gets the activity-scoped view model and locks portrait orientation.
 * onCreateView wires the cancel button, starts the rotator and launches the upload, so every view
 * creation begins a new store attempt. The completion callback stops the rotator and maps each
 * EStoreResult to the retry screen, a CurrentStepHandler prompt or a finish method. The finish
 * methods share the alreadyFinished flag, so only the first one reaches the hosting activity,
 * which must implement IIdentScanFinish.
 */
package de.evvono.ident_scan.plugin.fragments;

import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.evvono.ident_scan.plugin.CurrentStepHandler;
import de.evvono.ident_scan.plugin.EIdentScanFailReasons;
import de.evvono.ident_scan.plugin.EStoreResult;
import de.evvono.ident_scan.plugin.EStoreServicesConfiguration;
import de.evvono.ident_scan.plugin.IIdentScanFinish;
import de.evvono.ident_scan.plugin.IStorePortraitSelfIdent;
import de.evvono.ident_scan.plugin.IdentScanViewModel;
import de.evvono.ident_scan.plugin.R;
import de.evvono.ident_scan.plugin.StoreServices;
import de.evvono.mobile_app.sdk.internal.EImageType;
import de.evvono.mobile_app.sdk.internal.ESelfIdentCurrentStep;
import de.evvono.mobile_app.sdk.internal.SelfIdentImage;
import de.evvono.mobile_app.sdk.internal.SelfIdentStepResult;
import de.evvono.ui_kit_components.ImageRotator;
import de.evvono.ui_kit_components.Navigate;
import de.quavibex.plugin_core.EPluginErrors;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements IIdentScanFinish so it can be handed to CurrentStepHandler as the finisher; finish
 * calls made through it pass the alreadyFinished guard before they reach the activity.
 */
public class StorePortraitFragment extends Fragment implements IIdentScanFinish {
    public static final String TAG = "storePortrait";

    private IdentScanViewModel mainViewModel = null;
    private FloatingActionButton cancelButton = null;
    private ImageRotator imageRotator = null;
    private ImageView progressImageStorePortrait = null;

    /**
     * Set by the first finish call that finds an attached activity, which turns all later finish
     * calls into no-ops; cleared at the start of each store attempt.
     */
    private boolean alreadyFinished = false;

    /**
     * Stays null until storePortraitSelfIdent creates it, and cancel falls back to finishByUser
     * while it is null.
     */
    private IStorePortraitSelfIdent storeSelfIdent = null;

    private View.OnClickListener cancelButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The rotator is stopped at once, because with a service present the outcome only
            // arrives later through the completion callback.
            imageRotator.stop();
            if (storeSelfIdent != null) {
                // the outcome is delivered through the completion callback
                storeSelfIdent.cancel();
            }
            else {
                // fallback when no store service has been created
                finishByUser("StorePortrait", true);
            }

        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoping the view model to the activity shares image paths, user action info and the
        // failure counter with the other fragments of the flow.
        mainViewModel = ViewModelProviders.of(getActivity()).get(IdentScanViewModel.class);
        getActivity().setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_store_portrait, container, false);
        cancelButton = view.findViewById(R.id.actionButtonStorePortrait);
        cancelButton.setOnClickListener(cancelButtonListener);

        discreetCancelButtonWhiteBackground();

        progressImageStorePortrait = view.findViewById(R.id.progressImageStorePortrait);
        // The rotator must exist before storePortraitSelfIdent runs, because the completion
        // callback calls imageRotator.stop().
        imageRotator = new ImageRotator(progressImageStorePortrait, mainViewModel.getProgressRotation(), mainViewModel.getProgressDelay());
        imageRotator.start();

        // Runs on each view creation, so a recreated view sends a new upload.
        storePortraitSelfIdent();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the animation when the view is torn down, even if no result has arrived yet.
        imageRotator.stop();
    }

    private void discreetCancelButtonWhiteBackground() {
        // White fill tint and primary-coloured icon; the outline provider is then cleared to drop
        // the shadow.
        cancelButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.white)));
        cancelButton.setColorFilter(getResources().getColor(R.color.colorPrimary));
        // remove shadow
        cancelButton.setOutlineProvider(null);
    }

    /**
     * The image list always starts with the portrait; the liveness and liveness-angle images are
     * added only when liveness detection is enabled, so it holds either one or three entries.
     */
    private void storePortraitSelfIdent() {
        alreadyFinished = false; // reset this flag for a new store attempt

        // A fresh service is created per attempt and replaces the earlier reference, so cancel
        // acts only on the latest attempt.
        storeSelfIdent = StoreServices.createStorePortraitSelfIdentService(mainViewModel.getMobileAppInternalSdk());

        List<SelfIdentImage> selfIdentImages = new ArrayList<>();
        // Every image is declared as image/jpeg whatever the file holds.
        SelfIdentImage portraitImage = new SelfIdentImage(new File(mainViewModel.getPortraitPath()), "image/jpeg", EImageType.PORTRAIT);
        selfIdentImages.add(portraitImage);
        if (mainViewModel.isLivenessDetectionEnabled()) {
            SelfIdentImage livenessImage = new SelfIdentImage(new File(mainViewModel.getLivenessPath()), "image/jpeg", EImageType.LIVENESS);
            SelfIdentImage livenessAngleImage = new SelfIdentImage(new File(mainViewModel.getLivenessAnglePath()), "image/jpeg", EImageType.LIVENESS_ANGLE);
            selfIdentImages.add(livenessImage);
            selfIdentImages.add(livenessAngleImage);
        }


        // The lambda passes the store result, the result data and the step result unchanged to
        // storePortraitSelfIdentCompletion.
        storeSelfIdent.storePortrait(mainViewModel.getUserActionInfo(), selfIdentImages, (eStoreResult, resultData, currentStepResult) -> storePortraitSelfIdentCompletion(eStoreResult, resultData, currentStepResult));
    }

    /**
     * The rotator is stopped first so it halts whatever the outcome; each case then navigates,
     * prompts through CurrentStepHandler or ends the flow through a guarded finish method.
     */
    private void storePortraitSelfIdentCompletion(EStoreResult eStoreResult, String resultData, SelfIdentStepResult currentStepResult) {
        imageRotator.stop();

        // handle store result
        switch (eStoreResult) {
            case FAILURE_RETRY_VIA_GETSTATUS: {
                CurrentStepHandler stepHandler = new CurrentStepHandler(getActivity(), mainViewModel, this);
                // A missing step result yields a null message rather than a crash.
                String retryMessage = currentStepResult != null ? currentStepResult.getMessage() : null;
                stepHandler.promptRetryViaGetSelfIdentStatus(retryMessage);
            }
            break;
            case SUCCESS: {
                // a step result is required on success
                if (currentStepResult == null) {
                    finishWithFailure("currentStepResult is null", EPluginErrors.API);
                    return;
                }
                navigateDependingOnSelfIdentState(currentStepResult);
            }
            break;
            case SUCCESS_AND_FINISH:
                // The resultData argument is ignored here; the reported result comes from the view
                // model.
                finishWithSuccess(mainViewModel.getResultInfo());
                break;
            case FAILURE_SESSION_EXPIRED: {
                // additionalInfo carries the text attached to the result, in the step tasks the
                // exception message.
                finishWithFailure(eStoreResult.getAdditionalInfo(), EPluginErrors.SESSION_EXPIRED);
            }
            break;
            case FAILURE_NOMORE_TRIES: {
                CurrentStepHandler stepHandler = new CurrentStepHandler(getActivity(), mainViewModel, this);
                String retryMessage = currentStepResult != null ? currentStepResult.getMessage() : null;
                stepHandler.promptNoTriesLeft(retryMessage);
            }
            break;
            case FAILURE_DECISION:
                // server decided against the portrait --> finish as error
                finishWithFailure("", EIdentScanFailReasons.PORTRAIT);
                break;
            case FAILURE_CANCELED:
                finishByUser("StorePortrait", true);
                break;
            case FAILURE_USERACTION_NOTFOUND:
                finishWithFailure("", EPluginErrors.USERACTION_NOT_FOUND);
                break;
            case FAILURE_RETRY:
                // store error-message in order to retrieve it in the retry takeShot fragment
                mainViewModel.setPortraitFailedCount(mainViewModel.getPortraitFailedCount() + 1);
                mainViewModel.setRetryPortraitMessage(currentStepResult != null ? currentStepResult.getMessage() : null);
                // The retry screen replaces this fragment inside identscan_container.
                Navigate.to(getActivity(), RetryTakeShotFragment.class, RetryTakeShotFragment.TAG, R.id.identscan_container);
                break;
            case FAILURE_API:
                finishWithFailure(eStoreResult.getAdditionalInfo(), EPluginErrors.API);
                break;
            case FAILURE_NOT_ALLOWED:
                finishWithFailure(eStoreResult.getAdditionalInfo(), EPluginErrors.NOT_ALLOWED);
                break;
            case FAILURE_ACCESS_DENIED:
                finishWithFailure(eStoreResult.getAdditionalInfo(), EPluginErrors.ACCESS_DENIED);
                break;
            case FAILURE_TECHNICAL:
                finishWithFailure(eStoreResult.getAdditionalInfo(), EPluginErrors.TECHNICAL);
                break;
            case FAILURE_IMAGESIZE:
                // The step tasks produce FAILURE_IMAGESIZE for an HTTP 413 response, and it ends
                // the flow with the portrait image size reason.
                finishWithFailure(eStoreResult.getAdditionalInfo(), EIdentScanFailReasons.PORTRAIT_IMAGE_SIZE);
                break;
        }
    }

    /**
     * A success without a next step counts as an API failure; otherwise the step and its server
     * message go to CurrentStepHandler.
     */
    private void navigateDependingOnSelfIdentState(SelfIdentStepResult currentStepResult) {
        ESelfIdentCurrentStep nextStep = currentStepResult.getCurrentStep();

        if (nextStep == null) {
            finishWithFailure("", EPluginErrors.API);
            return;
        }

        EStoreServicesConfiguration configuration = StoreServices.getStoreConfiguration();
        // In the UITEST configuration the step returned by the server is overridden.
        if (configuration == EStoreServicesConfiguration.UITEST)
            nextStep = ESelfIdentCurrentStep.PORTRAIT; // UI tests always continue with the portrait step

        CurrentStepHandler stepHandler = new CurrentStepHandler(getActivity(), mainViewModel, this);
        stepHandler.handleCurrentStep(nextStep, currentStepResult.getMessage());
    }

    /**
     * The flag is set only when an activity is attached, so a call made while detached is dropped
     * but does not block a later one. The cast throws ClassCastException if the host does not
     * implement IIdentScanFinish.
     */
    @Override
    public void finishWithSuccess(String resultData) {
        if (!alreadyFinished) {
            FragmentActivity fragmentActivity = getActivity();
            if (fragmentActivity != null) {
                alreadyFinished = true;
                ((IIdentScanFinish) fragmentActivity).finishWithSuccess(resultData);
            }
        }
    }

    @Override
    public void finishWithFailure(String info, EIdentScanFailReasons failReasons) {
        if (!alreadyFinished) {
            FragmentActivity fragmentActivity = getActivity();
            if (fragmentActivity != null) {
                alreadyFinished = true;
                ((IIdentScanFinish) fragmentActivity).finishWithFailure(info, failReasons);
            }
        }
    }

    @Override
    public void finishWithFailure(String info, EPluginErrors pluginErrors) {
        if (!alreadyFinished) {
            FragmentActivity fragmentActivity = getActivity();
            if (fragmentActivity != null) {
                alreadyFinished = true;
                ((IIdentScanFinish) fragmentActivity).finishWithFailure(info, pluginErrors);
            }
        }
    }

    @Override
    public void finishByUser(String fromWhere, boolean askUserConfirm) {
        if (!alreadyFinished) {
            FragmentActivity fragmentActivity = getActivity();
            if (fragmentActivity != null) {
                alreadyFinished = true;
                ((IIdentScanFinish) fragmentActivity).finishByUser(fromWhere, askUserConfirm);
            }
        }
    }
}
