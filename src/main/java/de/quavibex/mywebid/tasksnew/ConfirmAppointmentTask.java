/*
 * Confirms a chosen appointment slot for a user action through the internal SDK on a background
 * thread, then hands an AsyncTaskResult with a null payload to an optional callback. Each
 * exception the SDK call can raise maps to one EApiResult constant; a normal return leaves
 * SUCCESS. The callback is read in onPostExecute, which runs on the main thread, so it must be set
 * before the task finishes; ApiHelper sets it just before execute.
 */
package de.quavibex.mywebid.tasksnew;

import android.os.AsyncTask;

import de.evvono.mobile_app.sdk.AccessDeniedException;
import de.evvono.mobile_app.sdk.CertificatePinningFailedException;
import de.evvono.mobile_app.sdk.SessionExpiredException;
import de.evvono.mobile_app.sdk.UserActionNotFoundException;
import de.evvono.mobile_app.sdk.domain.UserActionInfo;
import de.evvono.mobile_app.sdk.internal.AppointmentNotAvailableException;
import de.evvono.mobile_app.sdk.internal.AppointmentSlot;
import de.evvono.mobile_app.sdk.internal.IWebIdMobileAppInternalSdk;

import java.io.IOException;

public class ConfirmAppointmentTask extends AsyncTask<UserActionInfo, Void, AsyncTaskResult<Void>> {
    private final IWebIdMobileAppInternalSdk internalSdkInstance;
    private final AppointmentSlot appointmentSlot;
    private IOnPostExecuteCallback<AsyncTaskResult<Void>> confirmAppointmentOnPostExecuteCallback;

    public ConfirmAppointmentTask(IWebIdMobileAppInternalSdk internalSdkInstance, AppointmentSlot appointmentSlot) {
        this.internalSdkInstance = internalSdkInstance;
        this.appointmentSlot = appointmentSlot;
    }

    @Override
    protected AsyncTaskResult<Void> doInBackground(UserActionInfo... params) {
        // Only a catch block replaces SUCCESS, so a call that returns without throwing reports
        // SUCCESS.
        EApiResult apiResult = EApiResult.SUCCESS;

        try {
            // Only the first UserActionInfo passed to execute is used; the slot comes from the
            // constructor.
            internalSdkInstance.confirmAppointment(params[0], appointmentSlot);
        }
        catch(IllegalArgumentException e) {
            e.printStackTrace();
            // A message starting with "actionId" gives ACTIONID_NOT_VALID; any other message, for
            // example one about the slot, gives ILLEGAL_ARGUMENT.
            apiResult = e.getMessage().startsWith("actionId") ? EApiResult.ACTIONID_NOT_VALID : EApiResult.ILLEGAL_ARGUMENT;
        }
        catch (CertificatePinningFailedException e) {
            apiResult = EApiResult.CERTIFICATE_PINNING_FAILED;
        }
        catch (AppointmentNotAvailableException e) {
            apiResult = EApiResult.APPOINTMENT_NOT_AVAILABLE;
            // The text is stored on the enum constant, which is one shared instance, so it stays
            // there until a later setMessageText overwrites it.
            apiResult.setMessageText(e.getMessage());
            e.printStackTrace();
        }
        catch (AccessDeniedException e) {
            apiResult = EApiResult.ACCESS_DENIED;
            apiResult.setMessageText(e.getMessage());
            e.printStackTrace();
        }
        catch (UserActionNotFoundException e) {
            apiResult = EApiResult.ACTIONID_NOT_FOUND;
            e.printStackTrace();
        }
        catch (IOException e) {
            apiResult = EApiResult.IO_FAILURE;
            apiResult.setMessageText(e.getMessage());
            e.printStackTrace();
        }
        catch (IllegalStateException e) {
            apiResult = EApiResult.ILLEGAL_STATE;
            e.printStackTrace();
        }
        catch (SessionExpiredException e) {
            apiResult = EApiResult.SESSION_EXPIRED;
            e.printStackTrace();
        }

        // The payload type is Void, so the payload is null and only apiResult carries the outcome.
        return new AsyncTaskResult<>(null, apiResult);
    }

    @Override
    protected void onPostExecute(AsyncTaskResult<Void> result) {
        // With no callback set, the result is dropped.
        if(confirmAppointmentOnPostExecuteCallback != null)
            confirmAppointmentOnPostExecuteCallback.onPostExecute(result);
    }

    /**
     * Set the callback to invoke after execution
     * @param callback The callback interface to set
     * @return The executor itself for further usage
     */
    public ConfirmAppointmentTask setOnPostExecuteCallback(IOnPostExecuteCallback<AsyncTaskResult<Void>> callback) {
        // Returning this lets the caller chain execute directly after setting the callback.
        this.confirmAppointmentOnPostExecuteCallback = callback;
        return this;
    }

    private void mockConfirmAppointment(UserActionInfo userActionInfo, AppointmentSlot appointmentSlot) throws AccessDeniedException, UserActionNotFoundException, IOException{
    }
}
