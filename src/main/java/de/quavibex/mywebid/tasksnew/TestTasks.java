/*
 * Runs a chain of SDK calls against a fixed action id. Test1 builds an internal SDK instance for
 * the environment that EWebIDEnv derives from the id, stores it statically and verifies the
 * normalized id. Its callback keeps the verification result and, if one came back, starts Test2,
 * which checks a fixed TAN for the stored user action and then starts Test3 to read that action's
 * status. Test2 and Test3 read the static fields that Test1 fills, so they only work after Test1's
 * callback has run. Test1a performs a separate verification through the public SDK factory and
 * ignores its result.
 */
package de.quavibex.mywebid.tasksnew;

import android.content.Context;

import de.evvono.mobile_app.sdk.IWebIdMobileAppSdkFactory;
import de.evvono.mobile_app.sdk.WebIdSdkEnvironment;
import de.evvono.mobile_app.sdk.domain.GetUserActionStatusResult;
import de.evvono.mobile_app.sdk.domain.VerifyActionIdResult;
import de.evvono.mobile_app.sdk.domain.VerifyTanResult;
import de.evvono.mobile_app.sdk.impl.WebIdMobileAppSdkFactory;
import de.evvono.mobile_app.sdk.internal.IWebIdMobileAppInternalSdk;
import de.evvono.mobile_app.sdk.internal.IWebIdMobileAppInternalSdkFactory;
import de.evvono.mobile_app.sdk.internal.VerifyActionIdInternalResult;
import de.evvono.mobile_app.sdk.internal.impl.WebIdMobileAppInternalSdkFactory;

public class TestTasks {

    /**
     * Set by Test1 and reused by Test2 and Test3, so all three calls go through one SDK instance.
     */
    private static IWebIdMobileAppInternalSdk internalSdkInstance;
    /**
     * Holds the latest verification result, including null after a failed call; Test2 and Test3
     * take the user action from it.
     */
    private static VerifyActionIdInternalResult lastVeryActionIdInternalResult;

    public static void Test1(Context context) {
        IWebIdMobileAppInternalSdkFactory sdkFactory = new WebIdMobileAppInternalSdkFactory();

        String actionId = "#1*443740080";
        EWebIDEnv webIDEnv = EWebIDEnv.retrieveEnvFromActionId(actionId);
        // The environment supplies the endpoint URI, the certificate pins, the username and the
        // API key for the SDK instance.
        internalSdkInstance = sdkFactory.create(new WebIdSdkEnvironment(webIDEnv.getUri(), webIDEnv.getShaPins()), webIDEnv.getUsername(), webIDEnv.getApiKey(), context);

        String normalizedActionId = EWebIDEnv.normalizeActionId(actionId);

        IOnPostExecuteCallback<AsyncTaskResult<VerifyActionIdInternalResult>> callback = new IOnPostExecuteCallback<AsyncTaskResult<VerifyActionIdInternalResult>>() {
            @Override
            public void onPostExecute(AsyncTaskResult<VerifyActionIdInternalResult> taskResult) {
                EApiResult apiResult = taskResult.getApiResult();
                VerifyActionIdInternalResult verifyActionIdResult = taskResult.getResult();
                lastVeryActionIdInternalResult = verifyActionIdResult;
                // Chaining from the callback keeps the steps in order, because each task finishes
                // later on the main thread. Test2 needs the result, so a failed verification ends
                // the chain.
                if (verifyActionIdResult != null) Test2();
            }
        };

        ApiHelper.verifyActionIdInternalInTask(internalSdkInstance, normalizedActionId, callback);
    }

    public static void Test1a(Context context) {
        IWebIdMobileAppSdkFactory sdkFactory = new WebIdMobileAppSdkFactory();

        String actionId = "#1*443740080";
        EWebIDEnv webIDEnv = EWebIDEnv.retrieveEnvFromActionId(actionId);

        String normalizedActionId;

        IOnPostExecuteCallback<AsyncTaskResult<VerifyActionIdResult>> callback = new IOnPostExecuteCallback<AsyncTaskResult<VerifyActionIdResult>>() {
            @Override
            public void onPostExecute(AsyncTaskResult<VerifyActionIdResult> taskResult) {
                EApiResult apiResult = taskResult.getApiResult();
                VerifyActionIdResult verifyActionIdResult = taskResult.getResult();
            }
        };

        // Here the SDK instance is created inline and not stored, so Test2 and Test3 cannot use
        // it.
        ApiHelper.verifyActionIdInTask(sdkFactory.create(new WebIdSdkEnvironment(webIDEnv.getUri(), webIDEnv.getShaPins()), webIDEnv.getUsername(), webIDEnv.getApiKey(), context),
                normalizedActionId = EWebIDEnv.normalizeActionId(actionId), callback);
    }



    public static void Test2() {
        IOnPostExecuteCallback<AsyncTaskResult<VerifyTanResult>> callback = new IOnPostExecuteCallback<AsyncTaskResult<VerifyTanResult>>() {
            @Override
            public void onPostExecute(AsyncTaskResult<VerifyTanResult> taskResult) {
                EApiResult apiResult = taskResult.getApiResult();
                VerifyTanResult verifyTanResult = taskResult.getResult();

                // Test3 starts whatever the TAN check returned, so the status is read even after a
                // failed verification.
                Test3();
            }
        };

        // Precondition: lastVeryActionIdInternalResult must be non-null, otherwise getUserAction
        // throws a NullPointerException.
        ApiHelper.verifyTanInTask(internalSdkInstance, lastVeryActionIdInternalResult.getUserAction(), "123456", callback);
    }

    public static void Test3() {
        IOnPostExecuteCallback<AsyncTaskResult<GetUserActionStatusResult>> callback = new IOnPostExecuteCallback<AsyncTaskResult<GetUserActionStatusResult>>() {
            @Override
            public void onPostExecute(AsyncTaskResult<GetUserActionStatusResult> taskResult) {
                EApiResult apiResult = taskResult.getApiResult();
                GetUserActionStatusResult getUserActionStatusResult = taskResult.getResult();
            }
        };

        // Queries the status of the same stored user action that Test2 sent the TAN for.
        ApiHelper.getUserActionStatusInTask(internalSdkInstance, lastVeryActionIdInternalResult.getUserAction(), callback);
    }
}
