/*
 * Queries the status of one user action in the background and passes the outcome to a callback on
 * the main thread. The SDK result for params[0] is returned with SUCCESS. For each caught
 * exception type, doInBackground instead returns a null result with the matching EApiResult,
 * attaching the exception message for access-denied and I/O failures. onPostExecute delivers that
 * wrapper only if setOnPostExecuteCallback has supplied a callback before the task finishes.
 */
package de.quavibex.mywebid.tasksnew;

import android.os.AsyncTask;

import de.evvono.mobile_app.sdk.AccessDeniedException;
import de.evvono.mobile_app.sdk.CertificatePinningFailedException;
import de.evvono.mobile_app.sdk.SessionExpiredException;
import de.evvono.mobile_app.sdk.UserActionNotFoundException;
import de.evvono.mobile_app.sdk.domain.GetUserActionStatusResult;
import de.evvono.mobile_app.sdk.domain.UserActionInfo;
import de.evvono.mobile_app.sdk.internal.IWebIdMobileAppInternalSdk;

import java.io.IOException;

public class GetUserActionStatusTask extends
        AsyncTask<UserActionInfo, Void, AsyncTaskResult<GetUserActionStatusResult>> {

    private final IWebIdMobileAppInternalSdk internalSdkInstance;
    /**
     * Stays null unless set, and onPostExecute then skips delivery.
     */
    private IOnPostExecuteCallback<AsyncTaskResult<GetUserActionStatusResult>> getUserActionStatusOnPostExecuteCallback;

    public GetUserActionStatusTask(IWebIdMobileAppInternalSdk internalSdkInstance) {
        this.internalSdkInstance = internalSdkInstance;
    }

    @Override
    protected AsyncTaskResult<GetUserActionStatusResult> doInBackground(UserActionInfo... params) {

        // Stays SUCCESS only when the SDK call returns normally.
        EApiResult apiResult = EApiResult.SUCCESS;
        try {
            GetUserActionStatusResult result = internalSdkInstance.getUserActionStatus(params[0]);
            return new AsyncTaskResult<>(result, apiResult);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            // Distinguishes by message text: a message starting with "actionId" means the action
            // id itself was rejected (ACTIONID_NOT_VALID), and any other message maps to
            // ILLEGAL_ARGUMENT.
            if (ex.getMessage().startsWith("actionId")) {
                apiResult = EApiResult.ACTIONID_NOT_VALID;
            } else {
                apiResult = EApiResult.ILLEGAL_ARGUMENT;
            }
        } catch (CertificatePinningFailedException ex) {
            // Certificate pinning failures are reported without a message and without a stack
            // trace.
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

        // Only reached from a catch branch; the null result signals that no status was obtained.
        return new AsyncTaskResult<GetUserActionStatusResult>(null, apiResult);
    }

    @Override
    protected void onPostExecute(AsyncTaskResult<GetUserActionStatusResult> result) {
        if (getUserActionStatusOnPostExecuteCallback != null)
            getUserActionStatusOnPostExecuteCallback.onPostExecute(result);
    }

    /**
     * Returns the task itself so setting the callback and calling execute can be chained.
     */
    public GetUserActionStatusTask setOnPostExecuteCallback(IOnPostExecuteCallback<AsyncTaskResult<GetUserActionStatusResult>> callback) {
        getUserActionStatusOnPostExecuteCallback = callback;
        return this;
    }
}
