/*
 * Fetches the signed documents of a user action through the internal SDK on a background thread.
 * It reports them as a result paired with an EApiResult status. Each failure branch returns at
 * once with a null result and its own status, so the final return is reached only after a
 * successful call. The pair reaches the caller through the optional callback, invoked from
 * onPostExecute on the UI thread after execute is called with a UserActionInfo.
 */
package de.evvono.digital_signing.plugin.tasks;

import android.os.AsyncTask;

import de.evvono.digital_signing.plugin.EApiResult;
import de.evvono.mobile_app.sdk.AccessDeniedException;
import de.evvono.mobile_app.sdk.AuthenticationFailedException;
import de.evvono.mobile_app.sdk.DomainConvertException;
import de.evvono.mobile_app.sdk.HttpErrorIOException;
import de.evvono.mobile_app.sdk.SessionExpiredException;
import de.evvono.mobile_app.sdk.UserActionNotFinishedException;
import de.evvono.mobile_app.sdk.UserActionNotFoundException;
import de.evvono.mobile_app.sdk.domain.UserActionInfo;
import de.evvono.mobile_app.sdk.internal.IWebIdMobileAppInternalSdk;
import de.evvono.mobile_app.sdk.internal.SignedDocumentResult;
import de.evvono.ui_kit_components.AsyncTaskResultGeneric;

import java.io.IOException;

public class GetSignedDocumentsTask extends AsyncTask<UserActionInfo, Void, AsyncTaskResultGeneric<SignedDocumentResult, EApiResult>> {
	private final IWebIdMobileAppInternalSdk internalSdkInstance;

	public GetSignedDocumentsTask(final IWebIdMobileAppInternalSdk internalSdkInstance) {
		this.internalSdkInstance = internalSdkInstance;
	}

	@Override
	protected AsyncTaskResultGeneric<SignedDocumentResult, EApiResult> doInBackground(final UserActionInfo... userActionInfos) {
		// Both locals are final and assigned only on success; every catch returns early, which
		// keeps them definitely assigned at the last return.
		final EApiResult apiRes;
		final SignedDocumentResult res;
		// Only IllegalArgumentException and IllegalStateException are mapped among unchecked
		// exceptions; any other runtime exception propagates out of doInBackground.
		try {
			// Only userActionInfos[0] is read; an empty argument list throws
			// ArrayIndexOutOfBoundsException, which is not caught.
			res = internalSdkInstance.getSignedDocuments(userActionInfos[0]);
			apiRes = EApiResult.SUCCESS;
		}
		catch (final IllegalArgumentException ex) {
			ex.printStackTrace();
			return new AsyncTaskResultGeneric<>(null, EApiResult.ILLEGAL_ARGUMENT);
		}
		catch (final AuthenticationFailedException ex) {
			ex.printStackTrace();
			return new AsyncTaskResultGeneric<>(null, EApiResult.AUTHENTICATION_FAILED);
		}
		catch (final AccessDeniedException ex) {
			ex.printStackTrace();
			return new AsyncTaskResultGeneric<>(null, EApiResult.ACCESS_DENIED);
		}
		catch (final IllegalStateException ex) {
			ex.printStackTrace();
			return new AsyncTaskResultGeneric<>(null, EApiResult.ILLEGAL_STATE);
		}
		catch (final UserActionNotFoundException ex) {
			ex.printStackTrace();
			return new AsyncTaskResultGeneric<>(null, EApiResult.USERACTION_NOT_FOUND);
		}
		catch (final DomainConvertException ex) {
			ex.printStackTrace();
			return new AsyncTaskResultGeneric<>(null, EApiResult.DOMAIN_CONVERT_FAILED);
		}
		catch (final HttpErrorIOException ex) {
			ex.printStackTrace();
			// Status 500 gives IO_500; any other HTTP status, such as 403, gives GENERIC_IO.
			final EApiResult preliminaryApiRes = ex.getStatusCode() == 500 ? EApiResult.IO_500 : EApiResult.GENERIC_IO;
			return new AsyncTaskResultGeneric<>(null, preliminaryApiRes);
		}
		catch (final IOException ex) {
			return new AsyncTaskResultGeneric<>(null, EApiResult.IO);
		} catch (final SessionExpiredException sessionExpiredException) {
			return new AsyncTaskResultGeneric<>(null, EApiResult.SESSION_EXPIRED);
		} catch (final UserActionNotFinishedException userActionNotFinishedException) {
			return new AsyncTaskResultGeneric<>(null, EApiResult.USER_ACTION_NOT_FINISHED);
		}

		// res is passed through exactly as the SDK returned it, paired with SUCCESS.
		return new AsyncTaskResultGeneric<>(res, apiRes);
	}

	@Override
	protected void onPostExecute(final AsyncTaskResultGeneric<SignedDocumentResult, EApiResult> signedDocumentResult) {
		super.onPostExecute(signedDocumentResult);

		// Without a callback the result is discarded; AsyncTask does not call this method at all
		// for a cancelled task.
		if (onPostExecuteCallback != null) {
			onPostExecuteCallback.onPostExecute(signedDocumentResult);
		}
	}

	/**
	 * Null until set; read only in onPostExecute on the UI thread.
	 */
	private IOnPostExecuteCallback<AsyncTaskResultGeneric<SignedDocumentResult, EApiResult>> onPostExecuteCallback = null;

	/**
	 * Returns this so the setter can be chained before execute.
	 */
	public GetSignedDocumentsTask setOnPostExecuteCallback(IOnPostExecuteCallback<AsyncTaskResultGeneric<SignedDocumentResult, EApiResult>> onPostExecuteCallback) {
		this.onPostExecuteCallback = onPostExecuteCallback;
		return this;
	}
}
