/*
 * Sends the user's confirmed legal terms for a user action to the internal SDK on a background
 * thread and reports the outcome as an AsyncTaskResult with a null payload. Exceptions map to
 * EApiResult constants as in the appointment confirmation, minus the appointment case and plus
 * LEGALNOTICES_CONFIRMATION_MISSING. The optional callback receives the result on the main thread
 * in onPostExecute.
 */
package de.quavibex.mywebid.tasksnew;

import android.os.AsyncTask;

import de.evvono.mobile_app.sdk.AccessDeniedException;
import de.evvono.mobile_app.sdk.CertificatePinningFailedException;
import de.evvono.mobile_app.sdk.LegalTermRequiredMissingException;
import de.evvono.mobile_app.sdk.SessionExpiredException;
import de.evvono.mobile_app.sdk.UserActionNotFoundException;
import de.evvono.mobile_app.sdk.domain.UserActionInfo;
import de.evvono.mobile_app.sdk.internal.IWebIdMobileAppInternalSdk;
import de.evvono.mobile_app.sdk.internal.LegalTerm;

import java.io.IOException;
import java.util.List;

public class ConfirmLegalTermsTask extends AsyncTask<UserActionInfo, Void, AsyncTaskResult<Void>> {
    private final IWebIdMobileAppInternalSdk internalSdkInstance;
    private final List<LegalTerm> confirmedLegalTerms;
    private IOnPostExecuteCallback<AsyncTaskResult<Void>> confirmLegalTermsOnPostExecuteCallback;

    public ConfirmLegalTermsTask(IWebIdMobileAppInternalSdk internalSdkInstance, List<LegalTerm> confirmedLegalTerms) {
        this.internalSdkInstance = internalSdkInstance;
        this.confirmedLegalTerms = confirmedLegalTerms;
    }

    @Override
    protected AsyncTaskResult<Void> doInBackground(UserActionInfo... params) {
        EApiResult apiResult = EApiResult.SUCCESS;

        try {
            // Uses only the first UserActionInfo given to execute and passes the list from the
            // constructor to the SDK as it is.
            internalSdkInstance.confirmLegalTerms(params[0], confirmedLegalTerms);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // The same prefix rule applies: "actionId" at the start gives ACTIONID_NOT_VALID, and
            // anything else gives ILLEGAL_ARGUMENT.
            apiResult = e.getMessage().startsWith("actionId") ? EApiResult.ACTIONID_NOT_VALID : EApiResult.ILLEGAL_ARGUMENT;

        } catch (CertificatePinningFailedException e) {
            apiResult = EApiResult.CERTIFICATE_PINNING_FAILED;

        } catch (AccessDeniedException e) {
            apiResult = EApiResult.ACCESS_DENIED;
            // The message is written onto the shared ACCESS_DENIED constant and stays there for
            // later readers until it is overwritten.
            apiResult.setMessageText(e.getMessage());
            e.printStackTrace();

        } catch (UserActionNotFoundException e) {
            apiResult = EApiResult.ACTIONID_NOT_FOUND;
            e.printStackTrace();

        } catch (IOException e) {
            apiResult = EApiResult.IO_FAILURE;
            apiResult.setMessageText(e.getMessage());
            e.printStackTrace();

        } catch (IllegalStateException e) {
            apiResult = EApiResult.ILLEGAL_STATE;
            e.printStackTrace();

        } catch (LegalTermRequiredMissingException e) {
            // This constant is marked fatal in EApiResult, unlike ACTIONID_NOT_FOUND or
            // IO_FAILURE.
            apiResult = EApiResult.LEGALNOTICES_CONFIRMATION_MISSING;
            e.printStackTrace();

        } catch (SessionExpiredException e) {
            apiResult = EApiResult.SESSION_EXPIRED;
            e.printStackTrace();
        }

        // No data comes back from confirming, so the payload is null.
        return new AsyncTaskResult<>(null, apiResult);
    }

    @Override
    protected void onPostExecute(AsyncTaskResult<Void> result) {
        // Results are silently discarded when no callback was registered.
        if (confirmLegalTermsOnPostExecuteCallback != null)
            confirmLegalTermsOnPostExecuteCallback.onPostExecute(result);
    }

    /**
     * Set the callback to invoke after execution
     * @param callback The callback interface to set
     * @return The executor itself for further usage
     */
    public ConfirmLegalTermsTask setOnPostExecuteCallback(IOnPostExecuteCallback<AsyncTaskResult<Void>> callback) {
        // The task is returned so the setter can sit in the same chain as execute.
        this.confirmLegalTermsOnPostExecuteCallback = callback;
        return this;
    }
}
