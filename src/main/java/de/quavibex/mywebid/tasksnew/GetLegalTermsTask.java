/*
 * Loads the legal terms list for one user action off the main thread and delivers it, wrapped with
 * a status, to an optional callback. doInBackground passes params[0] to the SDK. A returned list
 * is paired with SUCCESS, while each caught exception is translated into its own EApiResult and
 * paired with a null list. onPostExecute, which AsyncTask runs on the main thread, forwards the
 * wrapper if a callback has been set through setOnPostExecuteCallback.
 */
package de.quavibex.mywebid.tasksnew;

import android.os.AsyncTask;

import de.evvono.mobile_app.sdk.AccessDeniedException;
import de.evvono.mobile_app.sdk.CertificatePinningFailedException;
import de.evvono.mobile_app.sdk.SessionExpiredException;
import de.evvono.mobile_app.sdk.UserActionNotFoundException;
import de.evvono.mobile_app.sdk.domain.UserActionInfo;
import de.evvono.mobile_app.sdk.internal.IWebIdMobileAppInternalSdk;
import de.evvono.mobile_app.sdk.internal.LegalTerm;

import java.io.IOException;
import java.util.List;

public class GetLegalTermsTask extends
        AsyncTask<UserActionInfo, Void, AsyncTaskResult<List<LegalTerm>>> {

    private final IWebIdMobileAppInternalSdk internalSdkInstance;
    /**
     * Optional receiver of the finished result; if it is left null, the task completes without
     * delivering anything.
     */
    private IOnPostExecuteCallback<AsyncTaskResult<List<LegalTerm>>> getLegalTermsOnPostExecuteCallback;

    public GetLegalTermsTask(IWebIdMobileAppInternalSdk internalSdkInstance) {
        this.internalSdkInstance = internalSdkInstance;
    }

    @Override
    protected AsyncTaskResult<List<LegalTerm>> doInBackground(UserActionInfo... params) {

        EApiResult apiResult = EApiResult.SUCCESS;

        try {

            // Any further UserActionInfo arguments to execute are ignored.
            List<LegalTerm> result = internalSdkInstance.getLegalTerms(params[0]);
            return new AsyncTaskResult<>(result, apiResult);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();

            // An IllegalArgumentException whose message begins with "actionId" becomes
            // ACTIONID_NOT_VALID; any other message becomes ILLEGAL_ARGUMENT.
            if (ex.getMessage().startsWith("actionId")) {
                apiResult = EApiResult.ACTIONID_NOT_VALID;
            } else {
                apiResult = EApiResult.ILLEGAL_ARGUMENT;
            }
        } catch (CertificatePinningFailedException ex) {
            apiResult = EApiResult.CERTIFICATE_PINNING_FAILED;
        } catch (AccessDeniedException ex) {
            apiResult = EApiResult.ACCESS_DENIED;
            // AccessDeniedException and IOException also pass their message text along with the
            // status, so the receiver gets the exception's detail.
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

        // Failure path: the list is null, so the status decides whether getResult may be used.
        return new AsyncTaskResult<List<LegalTerm>>(null, apiResult);
    }

    @Override
    protected void onPostExecute(AsyncTaskResult<List<LegalTerm>> result) {
        if (getLegalTermsOnPostExecuteCallback != null)
            getLegalTermsOnPostExecuteCallback.onPostExecute(result);
    }

    public GetLegalTermsTask setOnPostExecuteCallback(IOnPostExecuteCallback<AsyncTaskResult<List<LegalTerm>>> callback) {
        getLegalTermsOnPostExecuteCallback = callback;
        return this;
    }
}
