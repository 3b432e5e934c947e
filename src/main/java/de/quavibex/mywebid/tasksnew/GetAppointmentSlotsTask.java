/*
 * Fetches the appointment slots for one user action on a background thread and reports the outcome
 * to an optional callback. doInBackground calls the SDK with the first UserActionInfo passed to
 * execute and wraps the result with SUCCESS. If the call throws one of the caught exceptions, it
 * picks a matching EApiResult and wraps null with it instead. AsyncTask then hands that wrapper to
 * onPostExecute on the main thread, which forwards it to the callback set through
 * setOnPostExecuteCallback.
 */
package de.quavibex.mywebid.tasksnew;

import android.os.AsyncTask;

import de.evvono.mobile_app.sdk.AccessDeniedException;
import de.evvono.mobile_app.sdk.CertificatePinningFailedException;
import de.evvono.mobile_app.sdk.SessionExpiredException;
import de.evvono.mobile_app.sdk.UserActionNotFoundException;
import de.evvono.mobile_app.sdk.domain.UserActionInfo;
import de.evvono.mobile_app.sdk.internal.GetUserActionAppointmentSlotsResult;
import de.evvono.mobile_app.sdk.internal.IWebIdMobileAppInternalSdk;

import java.io.IOException;

public class GetAppointmentSlotsTask extends
        AsyncTask<UserActionInfo, Void, AsyncTaskResult<GetUserActionAppointmentSlotsResult>> {

    private final IWebIdMobileAppInternalSdk internalSdkInstance;
    /**
     * Null until setOnPostExecuteCallback is called; while it is null the finished result is
     * dropped.
     */
    private IOnPostExecuteCallback<AsyncTaskResult<GetUserActionAppointmentSlotsResult>> getAppointmentSlotsOnPostExecuteCallback;

    public GetAppointmentSlotsTask(IWebIdMobileAppInternalSdk internalSdkInstance) {
        this.internalSdkInstance = internalSdkInstance;
    }

    @Override
    protected AsyncTaskResult<GetUserActionAppointmentSlotsResult> doInBackground(UserActionInfo... params) {

        // Only the success return reads this initial value; every catch branch replaces it.
        EApiResult apiResult = EApiResult.SUCCESS;

        try {

            GetUserActionAppointmentSlotsResult result = internalSdkInstance.getAppointmentSlots(params[0]);

            return new AsyncTaskResult<>(result, apiResult);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();

            // The message prefix separates a rejected action id from other bad arguments: a
            // message starting with "actionId" yields ACTIONID_NOT_VALID, and anything else yields
            // ILLEGAL_ARGUMENT.
            if (ex.getMessage().startsWith("actionId")) {
                apiResult = EApiResult.ACTIONID_NOT_VALID;
            } else {
                apiResult = EApiResult.ILLEGAL_ARGUMENT;
            }
        } catch (CertificatePinningFailedException ex) {
            apiResult = EApiResult.CERTIFICATE_PINNING_FAILED;
        } catch (AccessDeniedException ex) {
            apiResult = EApiResult.ACCESS_DENIED;
            apiResult.setMessageText(ex.getMessage());
            ex.printStackTrace();
        } catch (UserActionNotFoundException ex) {
            apiResult = EApiResult.ACTIONID_NOT_FOUND;
            ex.printStackTrace();
        } catch (IOException ex) {
            apiResult = EApiResult.IO_FAILURE;
            apiResult.setMessageText(ex.getMessage());
            ex.printStackTrace();
        } catch (IllegalStateException ex) {
            apiResult = EApiResult.ILLEGAL_STATE;
            ex.printStackTrace();
        }catch (SessionExpiredException ex) {
            apiResult = EApiResult.SESSION_EXPIRED;
            ex.printStackTrace();
        }

        // Reached only after a catch branch, so the result is null and callers must check the api
        // result before reading it.
        return new AsyncTaskResult<GetUserActionAppointmentSlotsResult>(null, apiResult);
    }

    @Override
    protected void onPostExecute(AsyncTaskResult<GetUserActionAppointmentSlotsResult> result) {
        if (getAppointmentSlotsOnPostExecuteCallback != null)
            getAppointmentSlotsOnPostExecuteCallback.onPostExecute(result);
    }

    /**
     * Returns this so the callback can be set in the same expression that creates and executes the
     * task.
     */
    public GetAppointmentSlotsTask setOnPostExecuteCallback(IOnPostExecuteCallback<AsyncTaskResult<GetUserActionAppointmentSlotsResult>> callback) {
        getAppointmentSlotsOnPostExecuteCallback = callback;
        return this;
    }
}
