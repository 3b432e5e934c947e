/*
 * Verifies an action id string through the SDK's internal verification on a background thread and
 * hands the outcome to an optional callback on the main thread. doInBackground passes params[0] to
 * internalVerifyActionId and wraps the result with SUCCESS. Each caught exception is instead
 * turned into an EApiResult and wrapped with a null result. Unlike the status and terms tasks, it
 * also handles EndUserException, copying the localized title and message of the exception's dialog
 * onto the status so the receiver can present them.
 */
package de.quavibex.mywebid.tasksnew;

import android.os.AsyncTask;

import de.evvono.mobile_app.sdk.AccessDeniedException;
import de.evvono.mobile_app.sdk.CertificatePinningFailedException;
import de.evvono.mobile_app.sdk.EndUserException;
import de.evvono.mobile_app.sdk.SessionExpiredException;
import de.evvono.mobile_app.sdk.UserActionNotFoundException;
import de.evvono.mobile_app.sdk.internal.IWebIdMobileAppInternalSdk;
import de.evvono.mobile_app.sdk.internal.VerifyActionIdInternalResult;

import java.io.IOException;

public class VerifyActionIdInternalTask extends
        AsyncTask<String, Void, AsyncTaskResult<VerifyActionIdInternalResult>> {

    private final IWebIdMobileAppInternalSdk internalSdkInstance;
    /**
     * Null unless setOnPostExecuteCallback was called; while it is null, onPostExecute delivers
     * nothing.
     */
    private IOnPostExecuteCallback<AsyncTaskResult<VerifyActionIdInternalResult>> verifyActionIdInternalOnPostExecuteCallback;

    public VerifyActionIdInternalTask(IWebIdMobileAppInternalSdk internalSdkInstance) {

        this.internalSdkInstance = internalSdkInstance;
    }

    @Override
    protected AsyncTaskResult<VerifyActionIdInternalResult> doInBackground(String... params) {

        // Replaced in every catch branch, so SUCCESS only accompanies a returned result.
        EApiResult apiResult = EApiResult.SUCCESS;
        try {
            // The single action id comes from the first argument passed to execute.
            VerifyActionIdInternalResult result = internalSdkInstance.internalVerifyActionId(params[0]);
            return new AsyncTaskResult<>(result, apiResult);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            // Messages starting with "actionId" mark the id as invalid (ACTIONID_NOT_VALID); other
            // argument errors map to ILLEGAL_ARGUMENT.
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
        } catch (EndUserException e) {
            // If this occurs, a dialog must be shown to the end user to inform about the current situation briefly.
            apiResult = EApiResult.SHOW_ENDUSERDIALOG;
            // Both texts come from the dialog attached to the exception and are already localized,
            // so the status alone carries what the dialog needs.
            apiResult.setMessageText(e.getDialog().getLocalizedMessage());
            apiResult.setTitle(e.getDialog().getLocalizedTitle());
            e.printStackTrace();
        }catch (SessionExpiredException ex) {
            apiResult = EApiResult.SESSION_EXPIRED;
            ex.printStackTrace();
        }


        // Every caught failure ends here with a null result, so callers must test the api result
        // before using getResult.
        return new AsyncTaskResult<VerifyActionIdInternalResult>(null, apiResult);
    }

    @Override
    protected void onPostExecute(AsyncTaskResult<VerifyActionIdInternalResult> result) {
        if (verifyActionIdInternalOnPostExecuteCallback != null)
            verifyActionIdInternalOnPostExecuteCallback.onPostExecute(result);
    }

    /** Set the callback to the <code>this</code> instance's member
     * <code>verifyActionIdInternalOnPostExecuteCallback</code>.
     * @param callback	The callback that implements
     * {@link IOnPostExecuteCallback IOnPostExecuteCallback&lt;T&gt;},
     * so the <code>onPostExecute()</code>
     * method can get implemented to handle the results of
     * this instance's task's execution.
     * @return Returns the instance of the task itself (hence this method can
     * be called builder-like)
     */
    public VerifyActionIdInternalTask setOnPostExecuteCallback(IOnPostExecuteCallback<AsyncTaskResult<VerifyActionIdInternalResult>> callback) {
        verifyActionIdInternalOnPostExecuteCallback = callback;
        return this;
    }
}
