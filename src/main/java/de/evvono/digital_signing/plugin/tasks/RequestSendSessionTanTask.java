/*
 * Runs the SDK's requestSendSessionTan call for one UserActionInfo off the UI thread and reports
 * the outcome to an optional callback. doInBackground makes the call and maps each caught
 * exception to an EApiResult code. It packs the SDK result, which is null on failure, together
 * with that code into an AsyncTaskResultGeneric. AsyncTask then passes the object to onPostExecute
 * on the main thread, which forwards it to the callback set through setOnPostExecuteCallback.
 */
package de.evvono.digital_signing.plugin.tasks;

import android.os.AsyncTask;

import de.evvono.digital_signing.plugin.EApiResult;
import de.evvono.mobile_app.sdk.AccessDeniedException;
import de.evvono.mobile_app.sdk.AuthenticationFailedException;
import de.evvono.mobile_app.sdk.DomainConvertException;
import de.evvono.mobile_app.sdk.HttpErrorIOException;
import de.evvono.mobile_app.sdk.TanDeliveryException;
import de.evvono.mobile_app.sdk.UserActionNotFinishedException;
import de.evvono.mobile_app.sdk.UserActionNotFoundException;
import de.evvono.mobile_app.sdk.domain.UserActionInfo;
import de.evvono.mobile_app.sdk.internal.DocumentRequestSendSessionTanResult;
import de.evvono.mobile_app.sdk.internal.IWebIdMobileAppInternalSdk;
import de.evvono.ui_kit_components.AsyncTaskResultGeneric;

import java.io.IOException;

public class RequestSendSessionTanTask  extends AsyncTask<UserActionInfo, Void, AsyncTaskResultGeneric<DocumentRequestSendSessionTanResult, EApiResult>> {

    private final IWebIdMobileAppInternalSdk internalSdkInstance;

    /**
     * Optional listener; if it is still null when the task finishes, the outcome is simply
     * discarded.
     */
    private IOnPostExecuteCallback<AsyncTaskResultGeneric<DocumentRequestSendSessionTanResult, EApiResult>> onPostExecuteCallback = null;

    public RequestSendSessionTanTask(final IWebIdMobileAppInternalSdk internalSdkInstance)
    {
        this.internalSdkInstance = internalSdkInstance;
    }

    @Override
    protected AsyncTaskResultGeneric<DocumentRequestSendSessionTanResult, EApiResult> doInBackground(UserActionInfo... params)
    {
        // Stays null unless the SDK call returns normally, so on every failure path only
        // resultCode tells the caller what happened.
        DocumentRequestSendSessionTanResult result = null;
        EApiResult resultCode = EApiResult.SUCCESS;

        try
        {
            // Only the first argument is read, so execute must be given at least one
            // UserActionInfo; with none, params[0] throws an out-of-bounds exception that no
            // branch below catches.
            result = this.internalSdkInstance.requestSendSessionTan(params[0]);
        }
        catch (IllegalArgumentException e)
        {
            resultCode = EApiResult.ILLEGAL_ARGUMENT;
            e.printStackTrace();
        }
        catch (AuthenticationFailedException e)
        {
            resultCode = EApiResult.AUTHENTICATION_FAILED;
            e.printStackTrace();
        }
        catch (AccessDeniedException e)
        {
            resultCode = EApiResult.ACCESS_DENIED;
            e.printStackTrace();
        }
        catch (IllegalStateException e)
        {
            resultCode = EApiResult.ILLEGAL_STATE;
            e.printStackTrace();
        }
        catch (UserActionNotFoundException e)
        {
            resultCode = EApiResult.USERACTION_NOT_FOUND;
            e.printStackTrace();
        }
        catch (DomainConvertException e)
        {
            resultCode = EApiResult.DOMAIN_CONVERT_FAILED;
            e.printStackTrace();
        }
        catch (HttpErrorIOException e)
        {
            // Only an exact 500 status gets its own code; any other HTTP error status, for example
            // 404, becomes GENERIC_IO.
            if(e.getStatusCode() == 500)
            {
                resultCode = EApiResult.IO_500;
            }
            else
            {
                resultCode = EApiResult.GENERIC_IO;
            }
            e.printStackTrace();
        }
        catch (IOException e)
        {
            resultCode = EApiResult.IO;
        }
        catch (TanDeliveryException e)
        {
            resultCode = EApiResult.TAN_DELIVERY_FAILED;
        }
        catch (UserActionNotFinishedException e)
        {
            resultCode = EApiResult.USER_ACTION_NOT_FINISHED;
        }

        return new AsyncTaskResultGeneric<>(result, resultCode);
    }

    @Override
    protected void onPostExecute(AsyncTaskResultGeneric<DocumentRequestSendSessionTanResult, EApiResult> result)
    {
        super.onPostExecute(result);
        if(this.onPostExecuteCallback != null)
        {
            this.onPostExecuteCallback.onPostExecute(result);
        }
    }

    /**
     * Returns this so setup can be chained, e.g. new
     * RequestSendSessionTanTask(sdk).setOnPostExecuteCallback(cb).execute(info); set it before
     * execute so the callback is in place when onPostExecute runs.
     */
    public RequestSendSessionTanTask setOnPostExecuteCallback(final IOnPostExecuteCallback<AsyncTaskResultGeneric<DocumentRequestSendSessionTanResult, EApiResult>> onPostExecuteCallback)
    {
        this.onPostExecuteCallback = onPostExecuteCallback;
        return this;
    }

}
