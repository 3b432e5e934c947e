package de.evvono.ident_scan.plugin.Impl;

import static org.junit.Assert.assertEquals;

import de.evvono.ident_scan.plugin.EStoreResult;
import de.evvono.mobile_app.sdk.internal.ESelfIdentCurrentStep;
import de.evvono.mobile_app.sdk.internal.ESelfIdentStatus;
import de.evvono.mobile_app.sdk.internal.SelfIdentStepResult;

import org.junit.Test;

public class StoreHelperTest {

    private static EStoreResult rule(ESelfIdentStatus status, ESelfIdentCurrentStep step, Boolean retryAllowed, Boolean success, String message) {
        return StoreHelper.specifyStoreResultFromSelfIdentStepResult(new SelfIdentStepResult(status, step, retryAllowed, success, message));
    }

    @Test
    public void stepResultsMapToStoreResults() {
        // errors ask for a new status whatever the other fields say
        assertEquals(EStoreResult.FAILURE_RETRY_VIA_GETSTATUS, rule(ESelfIdentStatus.FATAL_ERROR, ESelfIdentCurrentStep.FINISHED, null, true, null));
        // a valid step: the success flag decides, without it the next step does
        assertEquals(EStoreResult.SUCCESS_AND_FINISH, rule(ESelfIdentStatus.VALID, ESelfIdentCurrentStep.PORTRAIT, null, true, null));
        assertEquals(EStoreResult.FAILURE_DECISION, rule(ESelfIdentStatus.VALID, ESelfIdentCurrentStep.PORTRAIT, null, false, null));
        assertEquals(EStoreResult.SUCCESS_AND_FINISH, rule(ESelfIdentStatus.VALID, ESelfIdentCurrentStep.FINISHED, null, null, null));
        assertEquals(EStoreResult.SUCCESS, rule(ESelfIdentStatus.VALID, ESelfIdentCurrentStep.PORTRAIT, null, null, null));
        // a refused step: retry or no more tries, the latter with the server's message
        assertEquals(EStoreResult.FAILURE_RETRY, rule(ESelfIdentStatus.INVALID_RECOGNITION, ESelfIdentCurrentStep.PASS, true, null, null));
        EStoreResult noMoreTries = rule(ESelfIdentStatus.INVALID_SELF_IDENT, ESelfIdentCurrentStep.PASS, false, null, "no tries left");
        assertEquals(EStoreResult.FAILURE_NOMORE_TRIES, noMoreTries);
        assertEquals("no tries left", noMoreTries.getAdditionalInfo());
    }
}
