/*
 * Turns a step result from the self-ident service into the store outcome that the upload classes
 * report. It decides by status first, then by the success flag, and then by either the current
 * step or the retry flag.
 */
package de.evvono.ident_scan.plugin.Impl;

import de.evvono.ident_scan.plugin.EStoreResult;
import de.evvono.mobile_app.sdk.internal.ESelfIdentCurrentStep;
import de.evvono.mobile_app.sdk.internal.ESelfIdentStatus;
import de.evvono.mobile_app.sdk.internal.SelfIdentStepResult;

public class StoreHelper
{
    /**
     * Expects a non-null step result; its success and retryAllowed flags are nullable Booleans and
     * are read only on the branches that need them.
     */
    public static EStoreResult specifyStoreResultFromSelfIdentStepResult(SelfIdentStepResult selfIdentStepResult)
    {
        EStoreResult storeResult = null;
        ESelfIdentStatus selfIdentStatus = selfIdentStepResult.getStatus();
        Boolean success = selfIdentStepResult.getSuccess();
        Boolean retryAllowed = selfIdentStepResult.getRetryAllowed();

        // Error statuses map to FAILURE_RETRY_VIA_GETSTATUS, whatever the success or retryAllowed
        // flags say.
        if (selfIdentStatus == ESelfIdentStatus.ERROR || selfIdentStatus == ESelfIdentStatus.FATAL_ERROR) {
            storeResult = EStoreResult.FAILURE_RETRY_VIA_GETSTATUS;
        } else if (selfIdentStatus == ESelfIdentStatus.VALID) {
            // success belegt ==> direkte Entscheidung (true: fertig, false: abgelehnt),
            // sonst entscheidet currentStep, ob das Verfahren abgeschlossen ist
            if (success != null) {
                if (success) {
                    storeResult = EStoreResult.SUCCESS_AND_FINISH;
                } else {
                    storeResult = EStoreResult.FAILURE_DECISION.additionalInfo("");
                }
            } else {
                // SUCCESS is the default when success is unset; only a current step of FINISHED
                // upgrades it to SUCCESS_AND_FINISH, and a null step keeps SUCCESS.
                storeResult = EStoreResult.SUCCESS;
                if(selfIdentStepResult.getCurrentStep() != null) {
                    if(selfIdentStepResult.getCurrentStep() == ESelfIdentCurrentStep.FINISHED)
                        storeResult = EStoreResult.SUCCESS_AND_FINISH;
                }
            }
        } else {
            // Every status other than ERROR, FATAL_ERROR and VALID lands here, and retryAllowed is
            // unboxed, so a null value throws. For example, PORTRAIT_MISSING with retryAllowed
            // false gives FAILURE_NOMORE_TRIES with the server message as additional info.
            if (retryAllowed) {
                storeResult = EStoreResult.FAILURE_RETRY;
            } else {
                storeResult = EStoreResult.FAILURE_NOMORE_TRIES.additionalInfo(selfIdentStepResult.getMessage());
            }
        }

        return storeResult;
    }

}
