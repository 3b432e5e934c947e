/*
 * Calls the SDK's requestSendSigningTan for a single UserActionInfo on a background thread and
 * hands a result-plus-code pair back on the main thread. doInBackground turns each exception the
 * SDK call can raise into one EApiResult value; a normal return keeps SUCCESS. onPostExecute then
 * passes that pair to whatever callback was registered through setOnPostExecuteCallback. Besides
 * the errors shared with the session-TAN request, this call can also report an expired session or
 * a locked joint user action.
 */
package de.evvono.digital_signing.plugin.tasks;

import android.os.AsyncTask;

import de.evvono.digital_signing.plugin.EApiResult;
import de.evvono.mobile_app.sdk.AccessDeniedException;
import de.evvono.mobile_app.sdk.AuthenticationFailedException;
import de.evvono.mobile_app.sdk.DomainConvertException;
import de.evvono.mobile_app.sdk.HttpErrorIOException;
import de.evvono.mobile_app.sdk.JointUserActionLockedException;
import de.evvono.mobile_app.sdk.SessionExpiredException;
import de.evvono.mobile_app.sdk.UserActionNotFinishedException;
import de.evvono.mobile_app.sdk.UserActionNotFoundException;
import de.evvono.mobile_app.sdk.domain.UserActionInfo;
import de.evvono.mobile_app.sdk.internal.DocumentRequestSendSigningTanResult;
import de.evvono.mobile_app.sdk.internal.IWebIdMobileAppInternalSdk;
import de.evvono.ui_kit_components.AsyncTaskResultGeneric;

import java.io.IOException;

/***
 * Sends the Signing TAN to the User.
 **/
public class RequestSendSigningTanTask extends AsyncTask<UserActionInfo, Void, AsyncTaskResultGeneric<DocumentRequestSendSigningTanResult, EApiResult>>
{

    private final IWebIdMobileAppInternalSdk internalSdkInstance;

    /**
     * Null means nobody listens; onPostExecute checks for that before forwarding.
     */
    private IOnPostExecuteCallback<AsyncTaskResultGeneric<DocumentRequestSendSigningTanResult, EApiResult>> onPostExecuteCallback = null;

    public RequestSendSigningTanTask(final IWebIdMobileAppInternalSdk internalSdkInstance)
    {
        this.internalSdkInstance = internalSdkInstance;
    }

    @Override
    protected AsyncTaskResultGeneric<DocumentRequestSendSigningTanResult, EApiResult> doInBackground(UserActionInfo... params)
    {
        // Filled only when requestSendSigningTan returns; any caught exception leaves it null, so
        // callers should check the code before reading the payload.
        DocumentRequestSendSigningTanResult result = null;
        EApiResult resultCode = EApiResult.SUCCESS;

        try
        {
            // Reads params[0] alone; extra arguments are ignored, and an empty call fails with an
            // uncaught index exception instead of an EApiResult code.
            result = this.internalSdkInstance.requestSendSigningTan(params[0]);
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
            // Separates server errors from other HTTP failures: status 500 maps to IO_500, while
            // 403 or 502 both map to GENERIC_IO.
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
        catch (SessionExpiredException e)
        {
            resultCode = EApiResult.SESSION_EXPIRED;
        }
        catch (JointUserActionLockedException e)
        {
            resultCode = EApiResult.JOINT_USERACTION_LOCKED;
        }
        catch (UserActionNotFinishedException e)
        {
            resultCode = EApiResult.USER_ACTION_NOT_FINISHED;
        }

        // Built on every path, so the callback always receives a non-null wrapper even when the
        // payload inside is null.
        return new AsyncTaskResultGeneric<>(result, resultCode);
    }

    @Override
    protected void onPostExecute(AsyncTaskResultGeneric<DocumentRequestSendSigningTanResult, EApiResult> result)
    {
        super.onPostExecute(result);
        if(this.onPostExecuteCallback != null)
        {
            this.onPostExecuteCallback.onPostExecute(result);
        }
    }

    /**
     * Fluent setter returning this; because an AsyncTask instance can be executed only once, one
     * listener per run is all this field ever needs.
     */
    public RequestSendSigningTanTask setOnPostExecuteCallback(final IOnPostExecuteCallback<AsyncTaskResultGeneric<DocumentRequestSendSigningTanResult, EApiResult>> onPostExecuteCallback)
    {
        this.onPostExecuteCallback = onPostExecuteCallback;
        return this;
    }

}
