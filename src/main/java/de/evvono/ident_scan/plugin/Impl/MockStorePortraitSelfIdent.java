/*
 * Simulates the portrait upload without calling the SDK. Each storePortrait call increments a
 * counter shared by all instances, then posts a callback that runs 8 seconds later on the looper
 * of the calling thread. That callback reports a fixed result to the completion passed in. The
 * first call overall reports FAILURE_RETRY with a step result asking for the portrait again. The
 * second and every later call report SUCCESS with a finished step result.
 */
package de.evvono.ident_scan.plugin.Impl;

import android.os.Handler;

import de.evvono.ident_scan.plugin.EStoreResult;
import de.evvono.ident_scan.plugin.IStorePortraitSelfIdent;
import de.evvono.mobile_app.sdk.domain.UserActionInfo;
import de.evvono.mobile_app.sdk.internal.ESelfIdentCurrentStep;
import de.evvono.mobile_app.sdk.internal.ESelfIdentStatus;
import de.evvono.mobile_app.sdk.internal.IWebIdMobileAppInternalSdk;
import de.evvono.mobile_app.sdk.internal.SelfIdentImage;
import de.evvono.mobile_app.sdk.internal.SelfIdentStepResult;

import java.util.List;

public class MockStorePortraitSelfIdent implements IStorePortraitSelfIdent {
    private IWebIdMobileAppInternalSdk webIdMobileAppInternalSdk = null;

    /**
     * Static, so the count survives across instances and decides every mocked result; nothing in
     * the class resets it.
     */
    private static int count = 0;
    private IStorePortraitCompletion completion = null;
    public MockStorePortraitSelfIdent(IWebIdMobileAppInternalSdk webIdMobileAppInternalSdk) {
        this.webIdMobileAppInternalSdk = webIdMobileAppInternalSdk;
    }

    @Override
    public void storePortrait(UserActionInfo userActionInfo, List<SelfIdentImage> portraitImages, IStorePortraitCompletion completion) {
        this.completion = completion;

        // The counter is incremented now but only read when the delayed callback runs, so a second
        // call within those 8 seconds changes what the first callback reports.
        count++;

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(completion!=null)
                {
                    EStoreResult storeResult = getMockedStoreResult();
                    SelfIdentStepResult selfIdentStepResult;

                    if(storeResult == EStoreResult.SUCCESS)
                    {
                        selfIdentStepResult = new SelfIdentStepResult(ESelfIdentStatus.VALID,ESelfIdentCurrentStep.FINISHED,false,true,"mockMessageSuccess");
                    }
                    else{
                        // With status PORTRAIT_MISSING and retryAllowed true, StoreHelper would
                        // map this step result to FAILURE_RETRY as well.
                        selfIdentStepResult = new SelfIdentStepResult(ESelfIdentStatus.PORTRAIT_MISSING,ESelfIdentCurrentStep.PORTRAIT,true,null,"mockMessageRetry");
                    }

                    completion.onStorePortraitCompleted(storeResult,"", selfIdentStepResult);
                }
            }
        }, 8000);
    }

    @Override
    public void cancel() {

    }

    /**
     * A count of 1 gives FAILURE_RETRY; 2 and anything higher give SUCCESS, so the third call
     * succeeds too.
     */
    private EStoreResult getMockedStoreResult() {
        if (count == 1) {
            return EStoreResult.FAILURE_RETRY;
        }

        if (count == 2) {
            return EStoreResult.SUCCESS;
        }

        return EStoreResult.SUCCESS;
    }

}
