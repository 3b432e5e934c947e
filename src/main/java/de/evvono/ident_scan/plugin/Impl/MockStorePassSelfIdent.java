/*
 * Stands in for the pass-storing service in tests: each storePass call schedules a callback eight
 * seconds later on a Handler and then reports a canned SelfIdentStepResult. A static call counter,
 * shared by all instances and never reset, decides between success and retry when the delayed
 * callback runs.
 */
package de.evvono.ident_scan.plugin.Impl;

import android.os.Handler;

import de.evvono.ident_scan.plugin.EStoreResult;
import de.evvono.ident_scan.plugin.IStorePassSelfIdent;
import de.evvono.mobile_app.sdk.domain.UserActionInfo;
import de.evvono.mobile_app.sdk.internal.ESelfIdentCurrentStep;
import de.evvono.mobile_app.sdk.internal.ESelfIdentStatus;
import de.evvono.mobile_app.sdk.internal.IWebIdMobileAppInternalSdk;
import de.evvono.mobile_app.sdk.internal.SelfIdentIdDoc;
import de.evvono.mobile_app.sdk.internal.SelfIdentStepResult;

/**
 * Mock-Implementation für Tests, um den Anfrage-Prozess zu simulieren.
 * Der erste Aufruf liefert FAILURE_RETRY, alle weiteren Aufrufe SUCCESS.
 */
public class MockStorePassSelfIdent implements IStorePassSelfIdent {

    /**
     * Static, so every instance shares it for the life of the process; it is incremented through
     * this.count.
     */
    private static int count = 0;

    /**
     * Stored on each call, but the delayed callback uses the captured parameter, not this field.
     */
    private IStorePassCompletion completion = null;
    private IWebIdMobileAppInternalSdk webIdMobileAppInternalSdk = null;

    public MockStorePassSelfIdent(final IWebIdMobileAppInternalSdk webIdMobileAppInternalSdk) {
        this.webIdMobileAppInternalSdk = webIdMobileAppInternalSdk;
    }

    @Override
    public void storePass(final UserActionInfo userActionInfo, final SelfIdentIdDoc selfIdentIdDoc, final IStorePassCompletion completion) {
        this.completion = completion;
        this.count++;

        // new Handler() binds to the calling thread's Looper, so storePass must be called on a
        // thread that has one, and the callback runs on that same thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A null completion makes the delayed run do nothing.
                if (completion != null) {
                    // The counter is read when the callback runs, not when storePass was called;
                    // two calls within eight seconds both see a count of 2 and both report
                    // SUCCESS.
                    EStoreResult storeResult = getMockedStoreResult();
                    SelfIdentStepResult selfIdentStepResult = null;

                    if (storeResult == EStoreResult.SUCCESS) {
                        // Success moves the flow to the PORTRAIT step with the boolean flag false.
                        selfIdentStepResult = new SelfIdentStepResult(
                                ESelfIdentStatus.VALID,
                                ESelfIdentCurrentStep.PORTRAIT,
                                false,
                                null,
                                "mockMessageSuccess"

                        );
                    } else {
                        // Retry keeps the flow on the PASS step with the boolean flag true and
                        // INVALID_RECOGNITION status.
                        selfIdentStepResult = new SelfIdentStepResult(
                                ESelfIdentStatus.INVALID_RECOGNITION,
                                ESelfIdentCurrentStep.PASS,
                                true,
                                null,
                                "mockMessageRetry"

                        );
                    }

                    completion.onStorePassCompleted(
                            storeResult,
                            "",
                            selfIdentStepResult

                    );
                }
            }
        }, 8 * 1000);
    }

    /**
     * Does nothing; a callback already scheduled still fires.
     */
    @Override
    public void cancel() {

    }

    private EStoreResult getMockedStoreResult() {
        if (this.count != 1) { // für den ersten Aufruf wird FAILURE_RETRY zurückgegeben, danach jedesmal SUCCESS
            return EStoreResult.SUCCESS;
        }

        return EStoreResult.FAILURE_RETRY;
    }
}
