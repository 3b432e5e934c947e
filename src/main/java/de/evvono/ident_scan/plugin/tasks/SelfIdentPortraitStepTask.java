/*
 * Uploads a list of portrait step images through the internal SDK on a background thread and
 * reports the step result with an EStoreResult. Its exception-to-result mapping is the same as in
 * SelfIdentPassStepTask: HTTP 413 becomes FAILURE_IMAGESIZE, and the remaining HTTP and IO errors
 * become FAILURE_TECHNICAL, each carrying the exception message as additionalInfo. Only the first
 * UserActionInfo is sent. onPostExecute passes the result on the main thread to the callback set
 * through the chainable setter, if there is one.
 */
package de.evvono.ident_scan.plugin.tasks;

import android.os.AsyncTask;

import de.evvono.ident_scan.plugin.EStoreResult;
import de.evvono.mobile_app.sdk.AccessDeniedException;
import de.evvono.mobile_app.sdk.DomainConvertException;
import de.evvono.mobile_app.sdk.HttpErrorIOException;
import de.evvono.mobile_app.sdk.SessionExpiredException;
import de.evvono.mobile_app.sdk.UserActionNotFoundException;
import de.evvono.mobile_app.sdk.domain.UserActionInfo;
import de.evvono.mobile_app.sdk.internal.IWebIdMobileAppInternalSdk;
import de.evvono.mobile_app.sdk.internal.SelfIdentImage;
import de.evvono.mobile_app.sdk.internal.SelfIdentStepResult;
import de.evvono.ui_kit_components.AsyncTaskResultGeneric;

import java.io.IOException;
import java.util.List;

public class SelfIdentPortraitStepTask extends AsyncTask<UserActionInfo, Void, AsyncTaskResultGeneric<SelfIdentStepResult, EStoreResult>> {

    private final IWebIdMobileAppInternalSdk internalSdkInstance;
    /**
     * The list reference is kept as given; changes the caller makes before the background run
     * would be part of the upload.
     */
    private final List<SelfIdentImage> portraitImages;
    private IOnPostExecuteCallback<AsyncTaskResultGeneric<SelfIdentStepResult, EStoreResult>> onPostExecuteCallback = null;

    public SelfIdentPortraitStepTask(IWebIdMobileAppInternalSdk internalSdkInstance, List<SelfIdentImage> portraitImages) {
        this.internalSdkInstance = internalSdkInstance;
        this.portraitImages = portraitImages;
    }

    @Override
    protected AsyncTaskResultGeneric<SelfIdentStepResult, EStoreResult> doInBackground(UserActionInfo... userActionInfos) {
        // SUCCESS with empty additionalInfo holds unless a catch block replaces it.
        EStoreResult eResult = EStoreResult.SUCCESS.additionalInfo("");
        SelfIdentStepResult selfIdentStepResult = null;
        try {
            // Throws ArrayIndexOutOfBoundsException, which is not caught, if execute was called
            // without a UserActionInfo.
            selfIdentStepResult = internalSdkInstance.selfIdentPortraitStep(userActionInfos[0], portraitImages);
        } catch (HttpErrorIOException e) {
            eResult = EStoreResult.FAILURE_TECHNICAL.additionalInfo(e.getMessage());
            // An HTTP 413 response, meaning the request body was too large, is turned into
            // FAILURE_IMAGESIZE; for example a 500 stays FAILURE_TECHNICAL.
            if (e.getStatusCode() == 413)
                eResult = EStoreResult.FAILURE_IMAGESIZE.additionalInfo(e.getMessage());
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            eResult = EStoreResult.FAILURE_API.additionalInfo(e.getMessage());
            e.printStackTrace();
        } catch (AccessDeniedException e) {
            eResult = EStoreResult.FAILURE_ACCESS_DENIED.additionalInfo(e.getMessage());
            e.printStackTrace();
        } catch (IllegalStateException e) {
            // A call the SDK rejects as an illegal state is reported as FAILURE_NOT_ALLOWED.
            eResult = EStoreResult.FAILURE_NOT_ALLOWED.additionalInfo(e.getMessage());
            e.printStackTrace();
        } catch (UserActionNotFoundException e) {
            eResult = EStoreResult.FAILURE_USERACTION_NOTFOUND.additionalInfo(e.getMessage());
            e.printStackTrace();
        } catch (DomainConvertException e) {
            eResult = EStoreResult.FAILURE_API.additionalInfo(e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            eResult = EStoreResult.FAILURE_TECHNICAL.additionalInfo(e.getMessage());
            e.printStackTrace();
        } catch (SessionExpiredException e) {
            // An expired session keeps the exception message so the fragment can pass it on with
            // SESSION_EXPIRED.
            eResult = EStoreResult.FAILURE_SESSION_EXPIRED.additionalInfo(e.getMessage());
            e.printStackTrace();
        }
        // The step result remains null on every failure path.
        return new AsyncTaskResultGeneric<>(selfIdentStepResult, eResult);
    }

    @Override
    protected void onPostExecute(AsyncTaskResultGeneric<SelfIdentStepResult, EStoreResult> asyncTaskResultGeneric) {
        super.onPostExecute(asyncTaskResultGeneric);
        // A missing callback means the result is silently discarded.
        if (onPostExecuteCallback != null) {
            this.onPostExecuteCallback.onPostExecute(asyncTaskResultGeneric);
        }
    }

    public SelfIdentPortraitStepTask setOnPostExecuteCallback(IOnPostExecuteCallback<AsyncTaskResultGeneric<SelfIdentStepResult, EStoreResult>> onPostExecuteCallback) {
        this.onPostExecuteCallback = onPostExecuteCallback;
        return this;
    }
}
