/*
 * Fetches the unsigned documents of a user action through the internal SDK on a background thread.
 * It returns them paired with an EApiResult status. Every expected failure returns at once with a
 * null result and a matching status, so the final return is reached only after a successful call.
 * The pair reaches the caller through the optional callback, which onPostExecute invokes on the UI
 * thread once execute has been called with a UserActionInfo.
 */
package de.evvono.digital_signing.plugin.tasks;

import android.os.AsyncTask;

import de.evvono.digital_signing.plugin.EApiResult;
import de.evvono.mobile_app.sdk.AccessDeniedException;
import de.evvono.mobile_app.sdk.AuthenticationFailedException;
import de.evvono.mobile_app.sdk.DomainConvertException;
import de.evvono.mobile_app.sdk.HttpErrorIOException;
import de.evvono.mobile_app.sdk.SessionExpiredException;
import de.evvono.mobile_app.sdk.UserActionNotFoundException;
import de.evvono.mobile_app.sdk.domain.UserActionInfo;
import de.evvono.mobile_app.sdk.internal.DocumentResult;
import de.evvono.mobile_app.sdk.internal.IWebIdMobileAppInternalSdk;
import de.evvono.ui_kit_components.AsyncTaskResultGeneric;

import java.io.IOException;

public class GetUnsignedDocumentsTask extends AsyncTask<UserActionInfo, Void, AsyncTaskResultGeneric<DocumentResult, EApiResult>> {
	private final IWebIdMobileAppInternalSdk internalSdkInstance;

	public GetUnsignedDocumentsTask(final IWebIdMobileAppInternalSdk internalSdkInstance) {
		this.internalSdkInstance = internalSdkInstance;
	}

	@Override
	protected AsyncTaskResultGeneric<DocumentResult, EApiResult> doInBackground(final UserActionInfo... userActionInfos) {
		// Both final locals are set only on success; every catch returns early, keeping them
		// definitely assigned at the last return.
		final EApiResult apiRes;
		final DocumentResult res;
		try {
			// Only the first UserActionInfo is used; calling execute with none throws
			// ArrayIndexOutOfBoundsException, which no catch handles.
			res = internalSdkInstance.getUnsignedDocuments(userActionInfos[0]);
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
			// Only this and IllegalArgumentException are mapped among unchecked exceptions; any
			// other propagates out of doInBackground.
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
			// Status 500 gives IO_500; any other status, for example 403, gives GENERIC_IO.
			final EApiResult preliminaryApiRes = ex.getStatusCode() == 500 ? EApiResult.IO_500 : EApiResult.GENERIC_IO;
			return new AsyncTaskResultGeneric<>(null, preliminaryApiRes);
		}
		catch (final IOException ex) {
			return new AsyncTaskResultGeneric<>(null, EApiResult.IO);
		} catch (final SessionExpiredException sessionExpiredException) {
			return new AsyncTaskResultGeneric<>(null, EApiResult.SESSION_EXPIRED);
		}

		return new AsyncTaskResultGeneric<>(res, apiRes);
	}
	
	@Override
	protected void onPostExecute(final AsyncTaskResultGeneric<DocumentResult, EApiResult> documentResult) {
		super.onPostExecute(documentResult);

		// AsyncTask skips this for a cancelled task; without a callback the result is dropped.
		if (onPostExecuteCallback != null) {
			onPostExecuteCallback.onPostExecute(documentResult);
		}
	}

	/**
	 * Null until set; read only in onPostExecute on the UI thread.
	 */
	private IOnPostExecuteCallback<AsyncTaskResultGeneric<DocumentResult, EApiResult>> onPostExecuteCallback = null;

	/**
	 * Returns this so the setter can be chained before execute.
	 */
	public GetUnsignedDocumentsTask setOnPostExecuteCallback(IOnPostExecuteCallback<AsyncTaskResultGeneric<DocumentResult, EApiResult>> onPostExecuteCallback) {
		this.onPostExecuteCallback = onPostExecuteCallback;
		return this;
	}
}
