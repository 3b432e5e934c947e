/*
 * Uploads a list of portrait images for the self-ident portrait step in a background task and
 * reports at most one outcome per storePortrait call to the caller's completion. The public call
 * resets state and starts the task directly, without checking the images first. A returned step
 * result is mapped through StoreHelper, and a FAILURE_TECHNICAL error triggers up to three
 * re-uploads two seconds apart. Any other error is passed on as it is, and cancel stops a running
 * task and any pending retry.
 */
package de.evvono.ident_scan.plugin.Impl;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import de.evvono.ident_scan.plugin.EStoreResult;
import de.evvono.ident_scan.plugin.IStorePortraitSelfIdent;
import de.evvono.ident_scan.plugin.tasks.SelfIdentPortraitStepTask;
import de.evvono.mobile_app.sdk.domain.UserActionInfo;
import de.evvono.mobile_app.sdk.internal.ESelfIdentStatus;
import de.evvono.mobile_app.sdk.internal.IWebIdMobileAppInternalSdk;
import de.evvono.mobile_app.sdk.internal.SelfIdentImage;
import de.evvono.mobile_app.sdk.internal.SelfIdentStepResult;
import de.evvono.ui_kit_components.AsyncTaskResultGeneric;

import java.util.List;

public class StorePortraitSelfIdent implements IStorePortraitSelfIdent
{
    private final static String LOGTAG = "storePortrait";
    private UserActionInfo userActionInfo                       = null;
    private List<SelfIdentImage> portraitImages                   = null;
    private IStorePortraitCompletion completion                = null;
    private IWebIdMobileAppInternalSdk webIdMobileAppInternalSdk = null;

    private SelfIdentPortraitStepTask selfIdentPortraitStepTask         = null;
    /**
     * Kept so that cancel can remove a retry that is still waiting.
     */
    private Handler retryHandler = null;

    /**
     * Starts at 3 on each storePortrait call, so at most four uploads happen per call.
     */
    private int storePortraitRetries = 3;
    /**
     * Set by the first reported outcome; every later callCompletion returns without notifying.
     */
    private boolean completed                               = false;

    public StorePortraitSelfIdent(IWebIdMobileAppInternalSdk webIdMobileAppInternalSdk)
    {
        this.webIdMobileAppInternalSdk = webIdMobileAppInternalSdk;
    }

    @Override
    public void storePortrait(UserActionInfo userActionInfo, List<SelfIdentImage> portraitImages, IStorePortraitCompletion completion)
    {
        this.userActionInfo = userActionInfo;
        this.portraitImages = portraitImages;
        this.completion     = completion;
        // Resets the retries and the one-shot guard so the instance can be reused.
        this.storePortraitRetries = 3;
        this.completed      = false;

        storePortrait();
    }

    @Override
    public void cancel()
    {
        // Only a RUNNING task is cancelled; a task that has already finished is left alone.
        if (selfIdentPortraitStepTask != null && (selfIdentPortraitStepTask.getStatus() == AsyncTask.Status.RUNNING))
        {
            selfIdentPortraitStepTask.cancel(true);
            selfIdentPortraitStepTask = null;
        }
        // A retry that is still waiting is dropped, so no new upload starts after the cancel.
        if (retryHandler != null)
            retryHandler.removeCallbacksAndMessages(null);

        // A no-op if a result was already delivered.
        callCompletion( EStoreResult.FAILURE_CANCELED, null);
    }

    private void storePortrait()
    {
        // A fresh task per attempt, since an AsyncTask runs only once; each retry therefore
        // uploads the same image list again.
        selfIdentPortraitStepTask = new SelfIdentPortraitStepTask( webIdMobileAppInternalSdk, portraitImages );
        selfIdentPortraitStepTask.setOnPostExecuteCallback((result) -> {
            this.selfIdentPortraitStepCompletion(result);
        });

        selfIdentPortraitStepTask.execute( userActionInfo );
    }

    private void selfIdentPortraitStepCompletion(AsyncTaskResultGeneric<SelfIdentStepResult, EStoreResult> asyncTaskResultGeneric)
    {
        SelfIdentStepResult selfIdentStepResult = asyncTaskResultGeneric.getResult();

        // Any step result from the service is mapped by StoreHelper, including error statuses.
        if (selfIdentStepResult != null) {
            ESelfIdentStatus selfIdentStatus = selfIdentStepResult.getStatus();

            Log.d(LOGTAG,"selfIdentPortraitStepCompletion selfIdentStatus:" + selfIdentStatus.toString()
                    + " currentStep: " + (selfIdentStepResult.getCurrentStep() != null ? selfIdentStepResult.getCurrentStep().toString() : "(null)")
                    + " success: " + (selfIdentStepResult.getSuccess() != null ? selfIdentStepResult.getSuccess().toString() : "(null)")
                    + " retryAllowed : " + selfIdentStepResult.getRetryAllowed()
            );

            EStoreResult storeResult = StoreHelper.specifyStoreResultFromSelfIdentStepResult(selfIdentStepResult);

            callCompletion(storeResult, selfIdentStepResult);

        } else {
            EStoreResult storeResult = asyncTaskResultGeneric.getErrorResult();

            Log.d(LOGTAG,"selfIdentPortraitStepCompletion storeResult: " + storeResult.toString());
            // Only technical errors are retried; other error results end the upload at once.
            if ( storeResult == EStoreResult.FAILURE_TECHNICAL) {
                // Grund: getErrorResult() ist FAILURE_TECHNICAL,
                // Aktion: retryStorePortraitImage
                retryStorePortraitImage();
            } else {
                callCompletion(storeResult, null);
            }
        }

    }

    private void retryStorePortraitImage() {
        // After three technical failures in a row, the fourth one is reported as
        // FAILURE_TECHNICAL.
        if( storePortraitRetries > 0 ) {
            storePortraitRetries--;

            // Posts to the looper of the current thread; the new task starts 2000 ms later.
            retryHandler = new Handler();
            retryHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    StorePortraitSelfIdent.this.storePortrait();
                }
            }, 2000);
        } else {
            callCompletion( EStoreResult.FAILURE_TECHNICAL , null);
        }

    }

    /**
     * Ensures the completion hears only one outcome, whether that comes from the result, exhausted
     * retries or cancel.
     */
    private void callCompletion( EStoreResult storeResult , SelfIdentStepResult selfIdentStepResult) {
        if( this.completed )
            return;

        if( completion != null )
            completion.onStorePortraitCompleted(storeResult,
                    storeResult.getAdditionalInfo(),
                    selfIdentStepResult);

        this.completed = true;
    }
}
