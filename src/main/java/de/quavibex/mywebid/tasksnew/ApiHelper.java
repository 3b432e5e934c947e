package de.quavibex.mywebid.tasksnew;

import android.os.AsyncTask;

import de.evvono.mobile_app.sdk.IWebIdMobileAppSdk;
import de.evvono.mobile_app.sdk.domain.GetUserActionStatusResult;
import de.evvono.mobile_app.sdk.domain.UserActionInfo;
import de.evvono.mobile_app.sdk.domain.VerifyActionIdResult;
import de.evvono.mobile_app.sdk.domain.VerifyTanResult;
import de.evvono.mobile_app.sdk.internal.AppointmentSlot;
import de.evvono.mobile_app.sdk.internal.ETanSendOption;
import de.evvono.mobile_app.sdk.internal.GetUserActionAppointmentSlotsResult;
import de.evvono.mobile_app.sdk.internal.IWebIdMobileAppInternalSdk;
import de.evvono.mobile_app.sdk.internal.LegalTerm;
import de.evvono.mobile_app.sdk.internal.VerifyActionIdInternalResult;

import java.util.List;

/**
 * Static factories that each build one task, attach the callback and start it. The returned task
 * has already been started, and AsyncTask allows one execution per instance, so calling execute on
 * it again throws IllegalStateException.
 */
public class ApiHelper {

    /**
     * Instanciates a VerifyActionIdInternalTask and executes it.
     * @param internalSdkInstance The instance of the internal SDK
     * @param actionId The action id
     * @param callback The callback that will be invoked with the AsyncTaskResult
     * @return The generated task for async execution
     */
    public static AsyncTask<String, Void, AsyncTaskResult<VerifyActionIdInternalResult>> verifyActionIdInternalInTask(IWebIdMobileAppInternalSdk internalSdkInstance, String actionId, IOnPostExecuteCallback<AsyncTaskResult<VerifyActionIdInternalResult>> callback) {
        // The callback is attached before execute so it is in place when onPostExecute runs.
        // execute must be called from the main thread. With the default executor, tasks started
        // here run one after another on a single background thread, so a slow SDK call delays
        // every later one. Callbacks are delivered on the main thread.
        return new VerifyActionIdInternalTask(internalSdkInstance).setOnPostExecuteCallback(callback).execute(actionId);
    }

    /**
     * Instanciates a VerifyActionIdTask and executes it.
     * @param sdkInstance The instance of the public SDK
     * @param actionId The action id
     * @param callback The callback that will be invoked with the AsyncTaskResult
     * @return The generated task for async execution
     */
    public static AsyncTask<String, Void, AsyncTaskResult<VerifyActionIdResult>> verifyActionIdInTask(IWebIdMobileAppSdk sdkInstance, String actionId, IOnPostExecuteCallback<AsyncTaskResult<VerifyActionIdResult>> callback) {
        // This is the only factory that takes the public SDK instead of the internal one. The
        // action id is the execute parameter, not a constructor argument.
        return new VerifyActionIdTask(sdkInstance).setOnPostExecuteCallback(callback).execute(actionId);
    }

    /**
     * Instanciates a VerifyTanTask and executes it.
     * @param internalSdkInstance The instance of the internal SDK
     * @param actionInfo The current action info
     * @param tan The entered TAN
     * @param callback The callback that will be invoked with the AsyncTaskResult
     * @return The generated task for async execution
     */
    public static AsyncTask<UserActionInfo, Void, AsyncTaskResult<VerifyTanResult>> verifyTanInTask(IWebIdMobileAppInternalSdk internalSdkInstance, UserActionInfo actionInfo, String tan, IOnPostExecuteCallback<AsyncTaskResult<VerifyTanResult>> callback) {
        // The TAN goes to the constructor and the action info to execute. Every factory with an
        // extra value follows this split.
        return new VerifyTanTask(internalSdkInstance, tan).setOnPostExecuteCallback(callback).execute(actionInfo);
    }

    /**
     * Instanciates a VerifyTanECheckTask and executes it.
     * @param internalSdkInstance The instance of the internal SDK
     * @param actionInfo The current action info
     * @param tan The entered TAN
     * @param callback The callback that will be invoked with the AsyncTaskResult
     * @return The generated task for async execution
     */
    public static AsyncTask<UserActionInfo, Void, AsyncTaskResult<VerifyTanResult>> verifyTanECheckInTask(IWebIdMobileAppInternalSdk internalSdkInstance, UserActionInfo actionInfo, String tan, IOnPostExecuteCallback<AsyncTaskResult<VerifyTanResult>> callback) {
        // Same inputs and result type as verifyTanInTask, but it builds a VerifyTanECheckTask.
        return new VerifyTanECheckTask(internalSdkInstance, tan).setOnPostExecuteCallback(callback).execute(actionInfo);
    }

    /**
     * Instanciates a GetUserActionStatusTask and executes it.
     * @param internalSdkInstance The instance of the internal SDK
     * @param actionInfo The current action info
     * @param callback The callback that will be invoked with the AsyncTaskResult
     * @return The generated task for async execution
     */
    public static AsyncTask<UserActionInfo, Void, AsyncTaskResult<GetUserActionStatusResult>> getUserActionStatusInTask(IWebIdMobileAppInternalSdk internalSdkInstance, UserActionInfo actionInfo, IOnPostExecuteCallback<AsyncTaskResult<GetUserActionStatusResult>> callback) {
        return new GetUserActionStatusTask(internalSdkInstance).setOnPostExecuteCallback(callback).execute(actionInfo);
    }

    /**
     * Instanciates a RequestSendTanTask and executes it.
     * @param internalSdkInstance The instance of the internal SDK
     * @param actionInfo The current action info
     * @param tanSendOption The TAN send option to use
     * @param callback The callback that will be invoked with the AsyncTaskResult
     * @return The generated task for async execution
     */
    public static AsyncTask<UserActionInfo, Void, AsyncTaskResult<Void>> requestSendTanInTask(IWebIdMobileAppInternalSdk internalSdkInstance, UserActionInfo actionInfo, ETanSendOption tanSendOption, IOnPostExecuteCallback<AsyncTaskResult<Void>> callback) {
        // An AsyncTaskResult<Void> can only carry a null entity, so callers read the outcome from
        // getApiResult alone.
        return new RequestSendTanTask(internalSdkInstance, tanSendOption).setOnPostExecuteCallback(callback).execute(actionInfo);
    }

    /**
     * Instanciates a ConfirmLegalTermsTask and executes it.
     * @param internalSdkInstance The instance of the internal SDK
     * @param actionInfo The current action info
     * @param confirmedLegalTerms The legal terms to confirm
     * @param callback The callback that will be invoked with the AsyncTaskResult
     * @return The generated task for async execution
     */
    public static AsyncTask<UserActionInfo, Void, AsyncTaskResult<Void>> confirmLegalTermsInTask(IWebIdMobileAppInternalSdk internalSdkInstance, UserActionInfo actionInfo, List<LegalTerm> confirmedLegalTerms, IOnPostExecuteCallback<AsyncTaskResult<Void>> callback) {
        // The list is stored by reference in the task and read later on the background thread.
        return new ConfirmLegalTermsTask(internalSdkInstance, confirmedLegalTerms).setOnPostExecuteCallback(callback).execute(actionInfo);
    }

    /**
     * Instanciates a GetLegalTermsTask and executes it.
     * @param internalSdkInstance The instance of the internal SDK
     * @param actionInfo The current action info
     * @param callback The callback that will be invoked with the AsyncTaskResult
     * @return The generated task for async execution
     */
    public static AsyncTask<UserActionInfo, Void, AsyncTaskResult<List<LegalTerm>>> getLegalTermsInTask(IWebIdMobileAppInternalSdk internalSdkInstance, UserActionInfo actionInfo, IOnPostExecuteCallback<AsyncTaskResult<List<LegalTerm>>> callback) {
        return new GetLegalTermsTask(internalSdkInstance).setOnPostExecuteCallback(callback).execute(actionInfo);
    }

    /**
     * Instanciates a GetAppointmentSlotsTask and executes it.
     * @param internalSdkInstance The instance of the internal SDK
     * @param actionInfo The current action info
     * @param callback The callback that will be invoked with the AsyncTaskResult
     * @return The generated task for async execution
     */
    public static AsyncTask<UserActionInfo, Void, AsyncTaskResult<GetUserActionAppointmentSlotsResult>> getAppointmentSlotsInTask(IWebIdMobileAppInternalSdk internalSdkInstance, UserActionInfo actionInfo, IOnPostExecuteCallback<AsyncTaskResult<GetUserActionAppointmentSlotsResult>> callback) {
        return new GetAppointmentSlotsTask(internalSdkInstance).setOnPostExecuteCallback(callback).execute(actionInfo);
    }

    /**
     * Instanciates a ConfirmAppointmentTask and executes it.
     * @param internalSdkInstance The instance of the internal SDK
     * @param actionInfo The current action info
     * @param appointmentSlot The selected AppointmentSlot
     * @param callback The callback that will be invoked with the AsyncTaskResult
     * @return The generated task for async execution
     */
    public static AsyncTask<UserActionInfo, Void, AsyncTaskResult<Void>> confirmAppointmentInTask(IWebIdMobileAppInternalSdk internalSdkInstance, UserActionInfo actionInfo, AppointmentSlot appointmentSlot, IOnPostExecuteCallback<AsyncTaskResult<Void>> callback) {
        // As with the other Void tasks, only getApiResult tells success from failure.
        return new ConfirmAppointmentTask(internalSdkInstance, appointmentSlot).setOnPostExecuteCallback(callback).execute(actionInfo);
    }

}
