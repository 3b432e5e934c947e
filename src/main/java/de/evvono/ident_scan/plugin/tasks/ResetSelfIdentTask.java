/*
 * Resets the self-ident process through the internal SDK off the main thread, then hands the
 * resulting status and an EApiResult code to an optional callback. doInBackground reads only the
 * first UserActionInfo and turns each caught exception into a result code, so those failures never
 * escape the worker thread and leave the status null. onPostExecute, which AsyncTask runs on the
 * main thread, forwards the pair when a callback is set. setOnPostExecuteCallback returns the task
 * so it can be chained before execute.
 */
package de.evvono.ident_scan.plugin.tasks;

import android.os.AsyncTask;

import de.evvono.ident_scan.plugin.EApiResult;
import de.evvono.mobile_app.sdk.AccessDeniedException;
import de.evvono.mobile_app.sdk.AuthenticationFailedException;
import de.evvono.mobile_app.sdk.DomainConvertException;
import de.evvono.mobile_app.sdk.HttpErrorIOException;
import de.evvono.mobile_app.sdk.UserActionNotFoundException;
import de.evvono.mobile_app.sdk.domain.UserActionInfo;
import de.evvono.mobile_app.sdk.internal.IWebIdMobileAppInternalSdk;
import de.evvono.mobile_app.sdk.internal.SelfIdentStatus;
import de.evvono.ui_kit_components.AsyncTaskResultGeneric;

import java.io.IOException;

public class ResetSelfIdentTask extends AsyncTask<UserActionInfo, Void, AsyncTaskResultGeneric<SelfIdentStatus, EApiResult>> {

    private final IWebIdMobileAppInternalSdk internalSdkInstance;
    /**
     * While null, the finished result is dropped without notice.
     */
    private IOnPostExecuteCallback<AsyncTaskResultGeneric<SelfIdentStatus, EApiResult>> onPostExecuteCallback = null;

    public ResetSelfIdentTask(IWebIdMobileAppInternalSdk internalSdkInstance) {
        this.internalSdkInstance = internalSdkInstance;
    }

    @Override
    protected AsyncTaskResultGeneric<SelfIdentStatus, EApiResult> doInBackground(UserActionInfo... userActionInfos) {
        // Starts as SUCCESS and is overwritten only by a catch block.
        EApiResult eResult = EApiResult.SUCCESS;
        SelfIdentStatus selfIdentStatus = null;
        try {
            // At least one argument is required; with an empty argument array the index access
            // throws, and that exception is not caught.
            selfIdentStatus = internalSdkInstance.selfIdentReset(userActionInfos[0]);
        } catch (IllegalArgumentException e) {
            eResult = EApiResult.ILLEGAL_ARGUMENT;
            e.printStackTrace();
        } catch (AuthenticationFailedException e) {
            eResult = EApiResult.AUTHENTICATION_FAILED;
            e.printStackTrace();
        } catch (AccessDeniedException e) {
            eResult = EApiResult.ACCESS_DENIED;
            e.printStackTrace();
        } catch (IllegalStateException e) {
            eResult = EApiResult.ILLEGAL_STATE;
            e.printStackTrace();
        } catch (UserActionNotFoundException e) {
            eResult = EApiResult.USERACTION_NOT_FOUND;
            e.printStackTrace();
        } catch (DomainConvertException e) {
            eResult = EApiResult.DOMAIN_CONVERT_FAILED;
            e.printStackTrace();
        } catch (HttpErrorIOException e) {
            // Only status 500 becomes IO_500; any other status, such as 503, stays GENERIC_IO.
            eResult = EApiResult.GENERIC_IO;
            if (e.getStatusCode() == 500)
                eResult = EApiResult.IO_500;
            e.printStackTrace();
        } catch (IOException e) {
            // Plain IO failures map to IO and, unlike the other branches, print no stack trace.
            eResult = EApiResult.IO;
        }
        return new AsyncTaskResultGeneric<>(selfIdentStatus, eResult);
    }

    @Override
    protected void onPostExecute(AsyncTaskResultGeneric<SelfIdentStatus, EApiResult> asyncTaskResultGeneric) {
        super.onPostExecute(asyncTaskResultGeneric);
        if (onPostExecuteCallback != null) {
            onPostExecuteCallback.onPostExecute(asyncTaskResultGeneric);
        }
    }

    public ResetSelfIdentTask setOnPostExecuteCallback(IOnPostExecuteCallback<AsyncTaskResultGeneric<SelfIdentStatus, EApiResult>> onPostExecuteCallback) {
        this.onPostExecuteCallback = onPostExecuteCallback;
        return this;
    }
}
