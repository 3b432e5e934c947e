/*
 * Queries the current status of a user action through the internal SDK on a background thread. It
 * delivers that status paired with an EApiResult. Each expected failure returns early with a null
 * result and a status code, while success falls through to the final return with SUCCESS. Unlike
 * the signed-document tasks, it does not catch UserActionNotFinishedException. The pair reaches
 * the caller through the optional callback, which onPostExecute invokes on the UI thread.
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
import de.evvono.mobile_app.sdk.domain.GetUserActionStatusResult;
import de.evvono.mobile_app.sdk.domain.UserActionInfo;
import de.evvono.mobile_app.sdk.internal.IWebIdMobileAppInternalSdk;
import de.evvono.ui_kit_components.AsyncTaskResultGeneric;

import java.io.IOException;

public class GetStatusTask extends AsyncTask<UserActionInfo, Void, AsyncTaskResultGeneric<GetUserActionStatusResult, EApiResult>> {
	private final IWebIdMobileAppInternalSdk internalSdkInstance;

	public GetStatusTask(final IWebIdMobileAppInternalSdk internalSdkInstance) {
		this.internalSdkInstance = internalSdkInstance;
	}

	@Override
	protected AsyncTaskResultGeneric<GetUserActionStatusResult, EApiResult> doInBackground(final UserActionInfo... userActionInfos) {
		// Final locals assigned only on success; because every catch returns, they are definitely
		// assigned at the last return.
		final EApiResult apiRes;
		final GetUserActionStatusResult res;
		try {
			// Only userActionInfos[0] is read; an empty argument list throws
			// ArrayIndexOutOfBoundsException, which is not caught.
			res = internalSdkInstance.getUserActionStatus(userActionInfos[0]);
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
			// Among unchecked exceptions only this one and IllegalArgumentException are mapped;
			// others propagate out of doInBackground.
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
			// Status 500 maps to IO_500; any other status, such as 404, maps to GENERIC_IO.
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
	protected void onPostExecute(final AsyncTaskResultGeneric<GetUserActionStatusResult, EApiResult> getUserActionStatusResult) {
		super.onPostExecute(getUserActionStatusResult);

		// Not called for a cancelled task; with no callback set the result is discarded.
		if (onPostExecuteCallback != null) {
			onPostExecuteCallback.onPostExecute(getUserActionStatusResult);
		}
	}

	/**
	 * Null until set; read only in onPostExecute.
	 */
	private IOnPostExecuteCallback<AsyncTaskResultGeneric<GetUserActionStatusResult, EApiResult>> onPostExecuteCallback = null;

	/**
	 * Returns this so the setter can be chained before execute.
	 */
	public GetStatusTask setOnPostExecuteCallback(IOnPostExecuteCallback<AsyncTaskResultGeneric<GetUserActionStatusResult, EApiResult>> onPostExecuteCallback) {
		this.onPostExecuteCallback = onPostExecuteCallback;
		return this;
	}
}
