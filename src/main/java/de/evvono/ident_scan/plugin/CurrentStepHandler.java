/*
 * Drives the self-ident flow from the server status. It fetches the status through an asynchronous
 * task and ends the scan through IIdentScanFinish on errors or on a final decision. Otherwise it
 * stores the status flags in IdentScanViewModel and opens the fragment for the current step in
 * identscan_container. Dialogs let the user reset the ident, switch to video ident or acknowledge
 * that no tries are left. Failed server calls from these paths fall back to getSelfIdentStatus,
 * which re-enters the same decision logic.
 */
package de.evvono.ident_scan.plugin;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import de.evvono.ident_scan.plugin.fragments.StartDocScanFragment;
import de.evvono.ident_scan.plugin.fragments.StartLivenessShotFragment;
import de.evvono.ident_scan.plugin.fragments.StartPortraitFragment;
import de.evvono.ident_scan.plugin.tasks.ResetSelfIdentTask;
import de.evvono.ident_scan.plugin.tasks.SelfIdentStatusTask;
import de.evvono.ident_scan.plugin.tasks.SelfIdentSwitchToVideoIdentTask;
import de.evvono.mobile_app.sdk.domain.UserActionInfo;
import de.evvono.mobile_app.sdk.internal.ESelfIdentCurrentStep;
import de.evvono.mobile_app.sdk.internal.ESelfIdentStatus;
import de.evvono.mobile_app.sdk.internal.SelfIdentStatus;
import de.evvono.ui_kit_components.AsyncTaskResultGeneric;
import de.evvono.ui_kit_components.Navigate;

public class CurrentStepHandler {

    private final FragmentActivity activity;
    private final IdentScanViewModel mainViewModel;
    private final IIdentScanFinish identScanFinish;

    public CurrentStepHandler(FragmentActivity activity, IdentScanViewModel mainViewModel, IIdentScanFinish identScanFinish) {
        this.activity = activity;
        this.mainViewModel = mainViewModel;
        this.identScanFinish = identScanFinish;
    }

    /**
     * Runs SelfIdentStatusTask with the view model's SDK and user action info. The result reaches
     * getSelfIdentStatusCompletion through the post-execute callback, so this method returns
     * before any decision is made.
     */
    public void getSelfIdentStatus() {
        SelfIdentStatusTask selfIdentStatusTask = new SelfIdentStatusTask(mainViewModel.getMobileAppInternalSdk());
        selfIdentStatusTask.setOnPostExecuteCallback(result -> getSelfIdentStatusCompletion(result));
        selfIdentStatusTask.execute(new UserActionInfo[]{mainViewModel.getUserActionInfo()});
    }

    private void getSelfIdentStatusCompletion(AsyncTaskResultGeneric<SelfIdentStatus, EApiResult> result) {

        SelfIdentStatus selfIdentStatus = result.getResult();
        EApiResult errorResult = result.getErrorResult();

        // A call error or a missing status ends the scan with NO_SELFIDENT_STATUS, so nothing
        // below runs with a null status.
        if ((errorResult != EApiResult.SUCCESS) || (selfIdentStatus == null)) {
            identScanFinish.finishWithFailure("got no SelfIdentStatus", EIdentScanFailReasons.NO_SELFIDENT_STATUS);
            return;
        }
        Boolean success = selfIdentStatus.getSuccess();

        ESelfIdentStatus selfIdentStatusState = selfIdentStatus.getStatus();
        // ERROR and FATAL_ERROR also end with NO_SELFIDENT_STATUS. They are checked before the
        // success flag, so an error state wins even when success is set.
        if (selfIdentStatusState == ESelfIdentStatus.ERROR || selfIdentStatusState == ESelfIdentStatus.FATAL_ERROR) {
            identScanFinish.finishWithFailure("error/fatal error", EIdentScanFailReasons.NO_SELFIDENT_STATUS);
            return;
        }

        // A non-null success flag is the server's final decision: true finishes with success and
        // false with SELFIDENT_STATUS. Only null lets the flow go on to the steps.
        if (success != null) {
            if (success) {
                identScanFinish.finishWithSuccess("");

            } else {
                identScanFinish.finishWithFailure("", EIdentScanFailReasons.SELFIDENT_STATUS);
            }
            return;
        }
        // A FINISHED step without a success flag also counts as success, before any flags are
        // stored.
        ESelfIdentCurrentStep currentStep = selfIdentStatus.getCurrentStep();
        if (currentStep != null) {
            if (currentStep == ESelfIdentCurrentStep.FINISHED) {
                identScanFinish.finishWithSuccess("");
                return;
            }
        }

        // additional to have livenessDetectionEnabled later
        mainViewModel.setLivenessDetectionEnabled(selfIdentStatus.getLivenessDetectionEnabled() != null ? selfIdentStatus.getLivenessDetectionEnabled().booleanValue() : false);
        // additional to have extractPortraitFromPass later
        mainViewModel.setExtractPortraitFromPass(selfIdentStatus.getExtractPortraitFromPass() != null ? selfIdentStatus.getExtractPortraitFromPass().booleanValue() : false);
        // additional to have RescanOfIdDocumentAllowed later
        mainViewModel.setRescanOfIdDocumentAllowed(selfIdentStatus.getRescanOfIdDocumentAllowed() != null ? selfIdentStatus.getRescanOfIdDocumentAllowed().booleanValue() : false);

        // The three flags above were stored with null read as false, so a missing
        // livenessDetectionEnabled never fails here. An enabled one needs a CameraX front camera.
        if (mainViewModel.isLivenessDetectionEnabled() && !mainViewModel.hasCameraxSupportedFrontCamera()) {
            identScanFinish.finishWithFailure("", EIdentScanFailReasons.NO_CAMERAX_SUPPORT);
            return;
        }
        ESelfIdentCurrentStep selfIdentCurrentStep = selfIdentStatus.getCurrentStep();

        // Under the UITEST store configuration the server step is replaced by PASS, so the flow
        // starts at the document scan. The status message is passed on for the video ident dialog.
        handleCurrentStep(StoreServices.getStoreConfiguration()==EStoreServicesConfiguration.UITEST?ESelfIdentCurrentStep.PASS: selfIdentCurrentStep, selfIdentStatus.getMessage());

    }

    /**
     * Maps a step to a screen or a dialog. A null step fetches the status again, and a step with
     * no case below does nothing.
     */
    public void handleCurrentStep(ESelfIdentCurrentStep selfIdentCurrentStep, String message) {
        if (selfIdentCurrentStep == null) {
            promptRetryViaGetSelfIdentStatus(null);
            return;
        }

        switch (selfIdentCurrentStep) {

            case PASS:
                Navigate.to(activity, StartDocScanFragment.class, StartDocScanFragment.TAG, R.id.identscan_container);

                break;

            case PORTRAIT:

                // With rescan allowed, portrait extraction from the pass enabled and a failure
                // count of 2 or more, the user is asked for new pass photos instead. For example,
                // count 2 prompts, while count 1, or either flag off, opens the portrait screen
                // directly.
                if (mainViewModel.isRescanOfIdDocumentAllowed() && mainViewModel.doExtractPortraitFromPass() && mainViewModel.getPortraitFailedCount() >= 2) {
                    // take new pass photos
                    promptCreateNewPassPhotos();
                    return;
                }
                handlePortrait();


                break;

            // FINISHED fetches the status again rather than ending here, so the final success or
            // failure comes from getSelfIdentStatusCompletion.
            case FINISHED: {
                getSelfIdentStatus();

                break;
            }
            case VIDEO_IDENT: {
                promptSwitchToVideoIdent(message);
                break;
            }
        }
    }

    /**
     * Chooses the liveness shot screen or the plain portrait screen, using the flag stored while
     * the status was handled.
     */
    private void handlePortrait() {
        if (mainViewModel.isLivenessDetectionEnabled()) {
            Navigate.to(activity, StartLivenessShotFragment.class, StartLivenessShotFragment.TAG, R.id.identscan_container);
        } else {
            Navigate.to(activity, StartPortraitFragment.class, StartPortraitFragment.TAG, R.id.identscan_container);
        }

    }

    /**
     * The dialog cannot be cancelled, so the user must choose. Yes resets the self-ident on the
     * server; no goes on with the portrait step as if no prompt had been shown.
     */
    private void promptCreateNewPassPhotos() {
        new AlertDialog.Builder(activity)
            .setMessage(R.string.create_new_pass_photos)
            .setPositiveButton(R.string.dialog_button_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    resetSelfIdent();
                }
            })
            .setNegativeButton(R.string.dialog_button_no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handlePortrait();
                }
            })
            .setCancelable(false)
            .show();
    }

    public void resetSelfIdent() {
        ResetSelfIdentTask resetSelfIdentTask = new ResetSelfIdentTask(mainViewModel.getMobileAppInternalSdk());
        resetSelfIdentTask.setOnPostExecuteCallback(result -> resetSelfIdentCompletion(result));
        resetSelfIdentTask.execute(new UserActionInfo[]{mainViewModel.getUserActionInfo()});
    }

    private void resetSelfIdentCompletion(AsyncTaskResultGeneric<SelfIdentStatus, EApiResult> result) {
        EApiResult errorResult = result.getErrorResult();
        SelfIdentStatus selfIdentStatus = result.getResult();
        // A failed reset or an error state does not end the scan; the status is fetched again and
        // decides the next step.
        if ((errorResult != EApiResult.SUCCESS) || (selfIdentStatus == null)) {
            getSelfIdentStatus();
            return;
        }

        ESelfIdentStatus selfIdentStatusState = selfIdentStatus.getStatus();
        if (selfIdentStatusState == ESelfIdentStatus.ERROR || selfIdentStatusState == ESelfIdentStatus.FATAL_ERROR) {
            getSelfIdentStatus();
            return;

        }
        // The counter is cleared before the status logic is reused; otherwise a PORTRAIT step in
        // the returned status would meet the old count and could prompt again. The reset returns a
        // SelfIdentStatus, so it passes the same checks as a fetched one.
        mainViewModel.setPortraitFailedCount(0);
        getSelfIdentStatusCompletion(result);

    }

    /**
     * The dialog cannot be cancelled: yes asks the server to switch to video ident, and no ends
     * the scan with SWITCH_TO_VIDEOIDENT_REJECTED. A null message falls back to the default string
     * resource.
     */
    private void promptSwitchToVideoIdent(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        if (message != null) {
            alertDialogBuilder.setMessage(message);
        } else {
            alertDialogBuilder.setMessage(R.string.switch_to_videoident);
        }
        alertDialogBuilder
            .setPositiveButton(R.string.dialog_button_yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    switchToVideoIdent();
                }
            })
            .setNegativeButton(R.string.dialog_button_no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    identScanFinish.finishWithFailure("", EIdentScanFailReasons.SWITCH_TO_VIDEOIDENT_REJECTED);
                }
            })
            .setCancelable(false)
            .show();

    }

    /**
     * OK only fetches the status again, which leaves the outcome to the server's answer. A null
     * message uses the default text.
     */
    public void promptNoTriesLeft(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        if (message != null) {
            alertDialogBuilder.setMessage(message);
        } else {
            alertDialogBuilder.setMessage(R.string.no_more_tries_left);
        }
        alertDialogBuilder
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    getSelfIdentStatus();
                }
            })
            .setCancelable(false)
            .show();
    }

    private void switchToVideoIdent() {
        SelfIdentSwitchToVideoIdentTask switchToVideoIdentTask = new SelfIdentSwitchToVideoIdentTask(mainViewModel.getMobileAppInternalSdk());
        switchToVideoIdentTask.setOnPostExecuteCallback(result -> switchToVideoIdentCompletion(result));
        switchToVideoIdentTask.execute(new UserActionInfo[]{mainViewModel.getUserActionInfo()});
    }

    private void switchToVideoIdentCompletion(AsyncTaskResultGeneric<Void, EApiResult> result) {
        EApiResult errorResult = result.getErrorResult();

        // A failed switch request fetches the status again instead of ending. A successful one
        // ends the scan as a failure with SWITCHED_TO_VIDEOIDENT.
        if (errorResult != EApiResult.SUCCESS) {
            getSelfIdentStatus();
            return;
        }
        identScanFinish.finishWithFailure("", EIdentScanFailReasons.SWITCHED_TO_VIDEOIDENT);
    }

    /**
     * Fetches the status again, so the decision logic picks the next step.
     */
    public void promptRetryViaGetSelfIdentStatus(String message) {
        getSelfIdentStatus();
    }

    /**
     * Shows a fixed yes/no dialog that cannot be cancelled and whose buttons only close it.
     */
    public void testDialog() {
        new AlertDialog.Builder(activity)
            .setMessage("Testmessage ?")
            .setPositiveButton(R.string.dialog_button_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            })
            .setNegativeButton(R.string.dialog_button_no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            })
            .setCancelable(false)
            .show();
    }
}
