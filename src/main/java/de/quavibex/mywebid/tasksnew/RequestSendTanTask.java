package de.quavibex.mywebid.tasksnew;

import android.os.AsyncTask;

import de.evvono.mobile_app.sdk.AccessDeniedException;
import de.evvono.mobile_app.sdk.CertificatePinningFailedException;
import de.evvono.mobile_app.sdk.SessionExpiredException;
import de.evvono.mobile_app.sdk.UserActionNotFoundException;
import de.evvono.mobile_app.sdk.domain.UserActionInfo;
import de.evvono.mobile_app.sdk.internal.ETanSendOption;
import de.evvono.mobile_app.sdk.internal.IWebIdMobileAppInternalSdk;

import java.io.IOException;

/**
 * Asks the SDK to send a TAN for a user action. There is no payload, so success or failure is
 * carried only by the EApiResult.
 */
public class RequestSendTanTask extends
        AsyncTask<UserActionInfo, Void, AsyncTaskResult<Void>> {

    private final IWebIdMobileAppInternalSdk internalSdkInstance;
    private IOnPostExecuteCallback<AsyncTaskResult<Void>> requestSendTanOnPostExecuteCallback;
    /**
     * Fixed at construction, so sending by another option needs a new task.
     */
    private final ETanSendOption tanSendOption;
    
    /** Creates a new task and stores the SDK instance and the #tanSendOption.
     * This instance must be executed via {@link #execute(Object[]) }
     * @param internalSdkInstance Instance of the SDK to execute the call with
     * @param tanSendOption The option how to send the TAN to the user
     */
    public RequestSendTanTask(IWebIdMobileAppInternalSdk internalSdkInstance, ETanSendOption tanSendOption) {

    	this.internalSdkInstance = internalSdkInstance;
    	this.tanSendOption = tanSendOption;
    }

    @Override
    protected AsyncTaskResult<Void> doInBackground(UserActionInfo... params) {

        EApiResult apiResult = EApiResult.SUCCESS;
        try {
            // Only params[0] is sent, and tanSendOption decides how the TAN reaches the user.
            internalSdkInstance.requestSendTan(params[0], tanSendOption);
            // The result is always null, so callers must check getApiResult for SUCCESS.
            return new AsyncTaskResult<>(null, apiResult);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            // An "actionId" message prefix maps to ACTIONID_NOT_VALID, and any other argument
            // error maps to ILLEGAL_ARGUMENT.
            if (ex.getMessage().startsWith("actionId")) {
                apiResult = EApiResult.ACTIONID_NOT_VALID;
            } else {
                apiResult = EApiResult.ILLEGAL_ARGUMENT;
            }
        } catch (CertificatePinningFailedException ex) {
            // Pinning failures carry no message text and print no stack trace.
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

        return new AsyncTaskResult<>(null, apiResult);
    }

    @Override
    protected void onPostExecute(AsyncTaskResult<Void> result) {
        // Without a callback the outcome of the send request is lost.
        if (requestSendTanOnPostExecuteCallback != null)
            requestSendTanOnPostExecuteCallback.onPostExecute(result);
    }

    /** Sets the class' member <code>requestSendTanOnPostExecuteCallback</code>
     * @param callback The callback that handles the result of the task's execution
     * @return	Returns the instance of the task itself (hence this method
     * can be called builder-like)
     */
    public RequestSendTanTask setOnPostExecuteCallback(IOnPostExecuteCallback<AsyncTaskResult<Void>> callback) {
        requestSendTanOnPostExecuteCallback = callback;
        return this;
    }
}
