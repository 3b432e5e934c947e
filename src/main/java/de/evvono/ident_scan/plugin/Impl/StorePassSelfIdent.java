/*
 * Uploads the recognized ID document images for the self-ident pass step in a background task and
 * reports at most one outcome per storePass call to the caller's completion. storePass resets the
 * per-call state and checks that the number of front and back pass images equals the document's
 * doc count before starting the task. A step result is mapped through StoreHelper, while a
 * FAILURE_TECHNICAL error schedules up to three re-uploads two seconds apart. cancel stops a
 * running task and any pending retry, and the completed flag lets only the first outcome through.
 */
package de.evvono.ident_scan.plugin.Impl;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import de.evvono.ident_scan.plugin.EStoreResult;
import de.evvono.ident_scan.plugin.IStorePassSelfIdent;
import de.evvono.ident_scan.plugin.tasks.SelfIdentPassStepTask;
import de.evvono.mobile_app.sdk.domain.UserActionInfo;
import de.evvono.mobile_app.sdk.internal.EImageType;
import de.evvono.mobile_app.sdk.internal.ESelfIdentStatus;
import de.evvono.mobile_app.sdk.internal.IWebIdMobileAppInternalSdk;
import de.evvono.mobile_app.sdk.internal.SelfIdentIdDoc;
import de.evvono.mobile_app.sdk.internal.SelfIdentImage;
import de.evvono.mobile_app.sdk.internal.SelfIdentStepResult;
import de.evvono.ui_kit_components.AsyncTaskResultGeneric;

public class StorePassSelfIdent implements IStorePassSelfIdent
{
    private final static String LOGTAG = "storeData";

    private UserActionInfo userActionInfo          = null;
    private IStorePassCompletion completion                 = null;
    private IWebIdMobileAppInternalSdk webIdMobileAppInternalSdk = null;
    private SelfIdentIdDoc selfIdentIdDoc = null;
    private SelfIdentPassStepTask selfIdentPassStepTask         = null;
    /**
     * Holds the handler of the last scheduled retry so that cancel can drop its pending callback.
     */
    private Handler retryHandler = null;

    /**
     * Retries left after technical failures; starting at 3, one storePass can run the upload up to
     * four times, the first try plus three retries.
     */
    private int storeDataRetries = 3;
    /**
     * Set by the first callCompletion; later results, cancels or exhausted retries are then
     * ignored.
     */
    private boolean completed                               = false;


    public StorePassSelfIdent(IWebIdMobileAppInternalSdk webIdMobileAppInternalSdk)
    {
        this.webIdMobileAppInternalSdk = webIdMobileAppInternalSdk;
    }

    @Override
    public void storePass(UserActionInfo userActionInfo, SelfIdentIdDoc selfIdentIdDoc, IStorePassCompletion completion)
    {
        this.userActionInfo = userActionInfo;
        this.selfIdentIdDoc = selfIdentIdDoc;
        this.completion     = completion;
        // Resetting here lets the same instance be reused for another storePass.
        this.storeDataRetries = 3;
        this.completed      = false;

        int nImages = 0;
        // Compared with the int count below, so it is unboxed there and a null doc count throws.
        Integer iDocCount = selfIdentIdDoc.getIdDocument().getDocCount();

        for ( SelfIdentImage element : selfIdentIdDoc.getImages() )
        {
            EImageType imageType = element.getImageType();

            // Only front and back pass images count toward the doc count; other image types are
            // ignored.
            if (imageType == EImageType.PASS_FRONT || imageType == EImageType.PASS_BACK )
            {
                nImages++;
            }
        }

        // Doc count 2 with one front and one back image starts the upload; doc count 2 with only a
        // front image, or no pass images at all, reports FAILURE_MISSING_RECOGNIZED_DOCUMENT.
        if (nImages == iDocCount && nImages > 0)
        {
            storeData();
        }
        else
        {
            if (nImages == 0)
                EStoreResult.FAILURE_MISSING_RECOGNIZED_DOCUMENT.additionalInfo("noDocument");

            callCompletion(EStoreResult.FAILURE_MISSING_RECOGNIZED_DOCUMENT, null);
        }
    }

    @Override
    public void cancel()
    {
        // Only a task in the RUNNING state is cancelled.
        if (selfIdentPassStepTask != null && (selfIdentPassStepTask.getStatus() == AsyncTask.Status.RUNNING))
        {
            selfIdentPassStepTask.cancel(true);
            selfIdentPassStepTask = null;
        }
        // A retry that is still waiting is dropped, so no new upload starts after the cancel.
        if (retryHandler != null)
            retryHandler.removeCallbacksAndMessages(null);

        // Does nothing if an outcome was already reported, so a cancel after a result notifies no
        // one.
        callCompletion( EStoreResult.FAILURE_CANCELED, null);
    }

    private void storeData()
    {
        // A new task is built for every attempt, because an AsyncTask can be executed only once.
        selfIdentPassStepTask = new SelfIdentPassStepTask( webIdMobileAppInternalSdk, selfIdentIdDoc );
        selfIdentPassStepTask.setOnPostExecuteCallback((result) -> {
            this.selfIdentPassStepCompletion(result);
        });

        selfIdentPassStepTask.execute( userActionInfo );
    }

    private void selfIdentPassStepCompletion(AsyncTaskResultGeneric<SelfIdentStepResult, EStoreResult> asyncTaskResultGeneric)
    {
        SelfIdentStepResult selfIdentStepResult = asyncTaskResultGeneric.getResult();

        // A non-null result means the service answered, and it is mapped whatever its status.
        if (selfIdentStepResult != null) {
            ESelfIdentStatus selfIdentStatus = selfIdentStepResult.getStatus();

            Log.d(LOGTAG,"selfIdentPassStepCompletion selfIdentStatus:" + selfIdentStatus.toString()
                    + " currentStep: " + (selfIdentStepResult.getCurrentStep() != null ? selfIdentStepResult.getCurrentStep().toString() : "(null)")
                    + " success: " + (selfIdentStepResult.getSuccess() != null ? selfIdentStepResult.getSuccess().toString() : "(null)")
                    + " retryAllowed : " + selfIdentStepResult.getRetryAllowed()
            );

            EStoreResult storeResult = StoreHelper.specifyStoreResultFromSelfIdentStepResult(selfIdentStepResult);

            callCompletion(storeResult, selfIdentStepResult);

        } else {
            EStoreResult storeResult = asyncTaskResultGeneric.getErrorResult();

            Log.d(LOGTAG,"selfIdentPassStepCompletion storeResult: " + storeResult.toString());
            // Only FAILURE_TECHNICAL is retried; any other error result is reported at once
            // without its step result.
            if ( storeResult == EStoreResult.FAILURE_TECHNICAL) {
                // Grund: getErrorResult() ist FAILURE_TECHNICAL,
                // Aktion: retryStoreData
                retryStoreData();
            } else {
                callCompletion(storeResult, null);
            }
        }
    }

    private void retryStoreData() {
        // When the counter has reached 0, the next technical failure is reported as
        // FAILURE_TECHNICAL instead of being retried.
        if( storeDataRetries > 0 ) {
            storeDataRetries--;

            // The new Handler is bound to the current thread's looper, and storeData reruns there
            // after 2000 ms.
            retryHandler = new Handler();
            retryHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    StorePassSelfIdent.this.storeData();
                }
            }, 2000);
        } else {
            callCompletion( EStoreResult.FAILURE_TECHNICAL , null);
        }

    }

    /**
     * A one-shot guard; completed is set even when there is no completion, so any later call
     * returns early.
     */
    private void callCompletion( EStoreResult storeResult , SelfIdentStepResult selfIdentStepResult) {
        if( this.completed )
            return;

        // The additional info passed on is read from the result itself, for example the server
        // message on FAILURE_NOMORE_TRIES.
        if( completion != null )
            completion.onStorePassCompleted(storeResult,
                    storeResult.getAdditionalInfo(),
                    selfIdentStepResult);

        this.completed = true;
    }

}
