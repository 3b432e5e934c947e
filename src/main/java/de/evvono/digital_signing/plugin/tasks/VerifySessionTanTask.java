/*
 * Sends a user-entered session TAN for one UserActionInfo to the SDK's verifySessionTan on a
 * background thread and reports the verdict. The TAN is fixed when the task is constructed, while
 * the user action arrives as the execute argument. doInBackground turns each exception into an
 * EApiResult code, including separate codes for a wrong TAN and for a TAN in an illegal state.
 * onPostExecute passes the result-and-code pair to the optional callback on the main thread.
 */
package de.evvono.digital_signing.plugin.tasks;

import android.os.AsyncTask;

import de.evvono.digital_signing.plugin.EApiResult;
import de.evvono.mobile_app.sdk.AccessDeniedException;
import de.evvono.mobile_app.sdk.AuthenticationFailedException;
import de.evvono.mobile_app.sdk.DomainConvertException;
import de.evvono.mobile_app.sdk.HttpErrorIOException;
import de.evvono.mobile_app.sdk.SessionExpiredException;
import de.evvono.mobile_app.sdk.TanIllegalStateException;
import de.evvono.mobile_app.sdk.TanIncorrectException;
import de.evvono.mobile_app.sdk.UserActionNotFoundException;
import de.evvono.mobile_app.sdk.domain.UserActionInfo;
import de.evvono.mobile_app.sdk.internal.DocumentVerifySessionTanResult;
import de.evvono.mobile_app.sdk.internal.IWebIdMobileAppInternalSdk;
import de.evvono.ui_kit_components.AsyncTaskResultGeneric;

import java.io.IOException;

public class VerifySessionTanTask extends AsyncTask<UserActionInfo, Void, AsyncTaskResultGeneric<DocumentVerifySessionTanResult, EApiResult>> {

    private final IWebIdMobileAppInternalSdk internalSdkInstance;

    private IOnPostExecuteCallback<AsyncTaskResultGeneric<DocumentVerifySessionTanResult, EApiResult>> onPostExecuteCallback = null;

    /**
     * Set once in the constructor and sent unchanged with the request; to check another TAN,
     * create a new task, since an AsyncTask instance runs only once.
     */
    private final String tan;

    public VerifySessionTanTask(final IWebIdMobileAppInternalSdk internalSdkInstance, final String tan) {
        this.internalSdkInstance = internalSdkInstance;
        this.tan = tan;
    }

    @Override
    protected AsyncTaskResultGeneric<DocumentVerifySessionTanResult, EApiResult> doInBackground(UserActionInfo... params) {
        DocumentVerifySessionTanResult result = null;
        EApiResult resultCode = EApiResult.SUCCESS;

        try {
            // Uses only params[0] as the user action; calling execute with no arguments raises an
            // index exception that escapes the catch branches below.
            result = this.internalSdkInstance.verifySessionTan(params[0], this.tan);
        } catch (IllegalArgumentException e) {
            resultCode = EApiResult.ILLEGAL_ARGUMENT;
            e.printStackTrace();
        } catch (AuthenticationFailedException e) {
            resultCode = EApiResult.AUTHENTICATION_FAILED;
            e.printStackTrace();
        } catch (AccessDeniedException e) {
            resultCode = EApiResult.ACCESS_DENIED;
            e.printStackTrace();
        } catch (IllegalStateException e) {
            resultCode = EApiResult.ILLEGAL_STATE;
            e.printStackTrace();
        } catch (UserActionNotFoundException e) {
            resultCode = EApiResult.USERACTION_NOT_FOUND;
            e.printStackTrace();
        } catch (DomainConvertException e) {
            resultCode = EApiResult.DOMAIN_CONVERT_FAILED;
            e.printStackTrace();
        } catch (HttpErrorIOException e) {
            // A status of exactly 500 is kept apart as IO_500; every other HTTP error status
            // collapses into GENERIC_IO.
            if (e.getStatusCode() == 500) {
                resultCode = EApiResult.IO_500;
            } else {
                resultCode = EApiResult.GENERIC_IO;
            }
            e.printStackTrace();
        } catch (IOException e) {
            resultCode = EApiResult.IO;
        } catch (SessionExpiredException e) {
            resultCode = EApiResult.SESSION_EXPIRED;
        } catch (TanIllegalStateException e) {
            resultCode = EApiResult.TAN_ILLEGAL_STATE;
        } catch (TanIncorrectException e) {
            resultCode = EApiResult.TAN_INCORRECT;
        }

        // result is null unless verifySessionTan returned, so TAN_INCORRECT and the other failure
        // codes always come with an empty payload.
        return new AsyncTaskResultGeneric<>(result, resultCode);
    }

    @Override
    protected void onPostExecute(AsyncTaskResultGeneric<DocumentVerifySessionTanResult, EApiResult> result) {
        super.onPostExecute(result);
        if (this.onPostExecuteCallback != null) {
            this.onPostExecuteCallback.onPostExecute(result);
        }
    }

    /**
     * Stores the listener and returns this, allowing new VerifySessionTanTask(sdk,
     * tan).setOnPostExecuteCallback(cb).execute(info) in one expression.
     */
    public VerifySessionTanTask setOnPostExecuteCallback(final IOnPostExecuteCallback<AsyncTaskResultGeneric<DocumentVerifySessionTanResult, EApiResult>> onPostExecuteCallback) {
        this.onPostExecuteCallback = onPostExecuteCallback;
        return this;
    }
}
