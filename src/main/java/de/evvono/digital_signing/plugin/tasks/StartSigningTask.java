/*
 * Asks the SDK to start signing for one UserActionInfo on a background thread and reports only a
 * status code, since the call yields no data. doInBackground turns each exception into an
 * EApiResult value, and onPostExecute forwards the wrapped code to the callback set through
 * setOnPostExecuteCallback, if any.
 */
package de.evvono.digital_signing.plugin.tasks;

import android.os.AsyncTask;

import de.evvono.digital_signing.plugin.EApiResult;
import de.evvono.mobile_app.sdk.AccessDeniedException;
import de.evvono.mobile_app.sdk.LegalTermRequiredMissingException;
import de.evvono.mobile_app.sdk.SessionExpiredException;
import de.evvono.mobile_app.sdk.UserActionNotFinishedException;
import de.evvono.mobile_app.sdk.UserActionNotFoundException;
import de.evvono.mobile_app.sdk.domain.UserActionInfo;
import de.evvono.mobile_app.sdk.internal.IWebIdMobileAppInternalSdk;
import de.evvono.ui_kit_components.AsyncTaskResultGeneric;

import java.io.IOException;

public class StartSigningTask extends AsyncTask<UserActionInfo, Void, AsyncTaskResultGeneric<Void, EApiResult>>
{

    private final IWebIdMobileAppInternalSdk internalSdkInstance;

    private IOnPostExecuteCallback<AsyncTaskResultGeneric<Void, EApiResult>> onPostExecuteCallback = null;

    public StartSigningTask(final IWebIdMobileAppInternalSdk internalSdkInstance)
    {
        this.internalSdkInstance = internalSdkInstance;
    }

    @Override
    protected AsyncTaskResultGeneric<Void, EApiResult> doInBackground(final UserActionInfo... params)
    {

        // Only a catch branch overwrites this, so a normal return from startSigning reports
        // SUCCESS.
        EApiResult resultCode = EApiResult.SUCCESS;

        try
        {
            // Needs at least one UserActionInfo passed to execute; only the first is used.
            this.internalSdkInstance.startSigning(params[0]);
        }
        catch (IOException e)
        {
            resultCode = EApiResult.IO;
            e.printStackTrace();
        }
        catch (UserActionNotFoundException e)
        {
            resultCode = EApiResult.USERACTION_NOT_FOUND;
            e.printStackTrace();
        }
        catch (AccessDeniedException e)
        {
            resultCode = EApiResult.ACCESS_DENIED;
            e.printStackTrace();
        }
        catch (LegalTermRequiredMissingException e)
        {
            resultCode = EApiResult.LEGAL_TERM_REQUIRED_MISSING;
            e.printStackTrace();
        }
        catch (SessionExpiredException e)
        {
            resultCode = EApiResult.SESSION_EXPIRED;
        }
        catch (UserActionNotFinishedException e)
        {
            resultCode = EApiResult.USER_ACTION_NOT_FINISHED;
        }

        // The payload type is Void, so the data slot is always null and callers depend on the code
        // alone.
        return new AsyncTaskResultGeneric<>(null, resultCode);
    }

    /**
     * Returns this for chaining; call it before execute so the result is not dropped by the null
     * check in onPostExecute.
     */
    public StartSigningTask setOnPostExecuteCallback(final IOnPostExecuteCallback<AsyncTaskResultGeneric<Void, EApiResult>> onPostExecuteCallback)
    {
        this.onPostExecuteCallback = onPostExecuteCallback;
        return this;
    }

    @Override
    public void onPostExecute(AsyncTaskResultGeneric<Void, EApiResult> result)
    {
        super.onPostExecute(result);

        if(this.onPostExecuteCallback != null)
        {
            this.onPostExecuteCallback.onPostExecute(result);
        }
    }
}
