/*
 * Checks two paths that end in an EStoreResult: StoreHelper's static mapping from a
 * SelfIdentStepResult to a store result, and StorePassSelfIdent's upload, whose pending retry
 * after a failure must be dropped by cancel. The first test feeds field combinations through the
 * rule helper. The second drives a proxy SDK that always throws, and runs the Robolectric main
 * looper by hand so the moment of cancelling is controlled.
 */
package de.evvono.ident_scan.plugin.Impl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import de.evvono.ident_scan.plugin.DocScannerResult;
import de.evvono.ident_scan.plugin.EStoreResult;
import de.evvono.mobile_app.sdk.internal.ESelfIdentCurrentStep;
import de.evvono.mobile_app.sdk.internal.ESelfIdentStatus;
import de.evvono.mobile_app.sdk.internal.IWebIdMobileAppInternalSdk;
import de.evvono.mobile_app.sdk.internal.SelfIdentStepResult;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoreHelperTest {

    /**
     * Builds a step result from the five fields in constructor order and returns only what
     * StoreHelper maps it to, so each assertion states one input row and its expected result.
     */
    private static EStoreResult rule(ESelfIdentStatus status, ESelfIdentCurrentStep step, Boolean retryAllowed, Boolean success, String message) {
        return StoreHelper.specifyStoreResultFromSelfIdentStepResult(new SelfIdentStepResult(status, step, retryAllowed, success, message));
    }

    @Test
    public void stepResultsMapToStoreResults() {
        // errors ask for a new status whatever the other fields say
        assertEquals(EStoreResult.FAILURE_RETRY_VIA_GETSTATUS, rule(ESelfIdentStatus.FATAL_ERROR, ESelfIdentCurrentStep.FINISHED, null, true, null));
        // a valid step: the success flag decides, without it the next step does
        assertEquals(EStoreResult.SUCCESS_AND_FINISH, rule(ESelfIdentStatus.VALID, ESelfIdentCurrentStep.PORTRAIT, null, true, null));
        // An explicit false success flag wins over the step, so VALID with PORTRAIT maps to
        // FAILURE_DECISION instead of SUCCESS.
        assertEquals(EStoreResult.FAILURE_DECISION, rule(ESelfIdentStatus.VALID, ESelfIdentCurrentStep.PORTRAIT, null, false, null));
        // With success null the step decides: FINISHED yields SUCCESS_AND_FINISH, while any other
        // step, PORTRAIT in the next line, gives plain SUCCESS.
        assertEquals(EStoreResult.SUCCESS_AND_FINISH, rule(ESelfIdentStatus.VALID, ESelfIdentCurrentStep.FINISHED, null, null, null));
        assertEquals(EStoreResult.SUCCESS, rule(ESelfIdentStatus.VALID, ESelfIdentCurrentStep.PORTRAIT, null, null, null));
        // a refused step: retry or no more tries, the latter with the server's message
        assertEquals(EStoreResult.FAILURE_RETRY, rule(ESelfIdentStatus.INVALID_RECOGNITION, ESelfIdentCurrentStep.PASS, true, null, null));
        // retryAllowed false turns the refused step into FAILURE_NOMORE_TRIES, and the message
        // passed last is read back through getAdditionalInfo.
        EStoreResult noMoreTries = rule(ESelfIdentStatus.INVALID_SELF_IDENT, ESelfIdentCurrentStep.PASS, false, null, "no tries left");
        assertEquals(EStoreResult.FAILURE_NOMORE_TRIES, noMoreTries);
        assertEquals("no tries left", noMoreTries.getAdditionalInfo());
    }

    @Test
    public void cancelDropsTheRetryThatWaitsAfterATechnicalFailure() throws Exception {
        // A one-element array lets the proxy lambda count calls. Every method called on the SDK
        // interface counts here, and the final assertion requires exactly one.
        int[] uploads = {0};
        // A dynamic proxy implements the internal SDK so that any call throws IOException, which
        // simulates a backend that cannot be reached.
        IWebIdMobileAppInternalSdk offline = (IWebIdMobileAppInternalSdk) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IWebIdMobileAppInternalSdk.class}, (proxy, method, args) -> {
                    uploads[0]++;
                    throw new IOException("offline");
                });
        // A one-document scan with only a front image path, converted below into the id document
        // that storePass uploads.
        DocScannerResult scan = new DocScannerResult();
        scan.setDocCount(1);
        scan.setFrontImageFilename("/files/front.jpg");
        // Collects every result the callback reports; after cancel, FAILURE_CANCELED must be the
        // only entry.
        List<EStoreResult> results = new ArrayList<>();
        StorePassSelfIdent store = new StorePassSelfIdent(offline);

        store.storePass(null, new DocScannerResultConverter().convertToSelfIdentIdDoc(scan), (result, info, step) -> results.add(result));
        // the failed upload schedules its retry on the main looper
        for (int i = 0; i < 100 && shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() <= SystemClock.uptimeMillis(); i++) {
            // The loop runs while the next scheduled task is due now or earlier, that is, while
            // the upload is still under way. It ends once a task lies in the future, which is the
            // waiting retry, or after 100 passes of 20 ms, about two seconds.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Cancels while the retry is still pending. idleFor then moves the looper clock three
        // seconds ahead, so any retry still scheduled would run.
        store.cancel();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // A real sleep lets any background work started by a retry finish, so that the last idle
        // can deliver its callbacks before the assertions.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(EStoreResult.FAILURE_CANCELED), results);
        // One upload shows that the delayed retry never reached the SDK.
        assertEquals(1, uploads[0]);
    }
}
