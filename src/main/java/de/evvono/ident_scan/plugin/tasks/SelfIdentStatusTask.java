/*
 * Runs a self-ident status lookup off the main thread and hands the outcome to an optional
 * callback on the main thread. doInBackground calls the internal SDK with the first UserActionInfo
 * and wraps the result in an AsyncTaskResultGeneric. On success the wrapper holds the returned
 * status with SUCCESS; on a caught exception it holds null with an EApiResult code picked by
 * exception type. onPostExecute passes that wrapper to the callback, which must be set before the
 * task finishes or the result is dropped.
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

public class SelfIdentStatusTask extends AsyncTask<UserActionInfo, Void, AsyncTaskResultGeneric<SelfIdentStatus, EApiResult>> {

	private final IWebIdMobileAppInternalSdk internalSdkInstance;

	public SelfIdentStatusTask(final IWebIdMobileAppInternalSdk internalSdkInstance) {
		this.internalSdkInstance = internalSdkInstance;
	}

	/**
	 * Stays null until setOnPostExecuteCallback is called; onPostExecute skips the call when it is
	 * null.
	 */
	private IOnPostExecuteCallback<AsyncTaskResultGeneric<SelfIdentStatus, EApiResult>> onPostExecuteCallback = null;

	@Override
	protected AsyncTaskResultGeneric<SelfIdentStatus, EApiResult> doInBackground(final UserActionInfo... params) {
		// Every catch below overwrites this value, so the initial SUCCESS never reaches the final
		// return.
		EApiResult selfIdentResult = EApiResult.SUCCESS;
		try {
			// execute must get at least one UserActionInfo; extra ones are ignored, and with none
			// params[0] throws ArrayIndexOutOfBoundsException, which no catch here handles.
			final SelfIdentStatus status = internalSdkInstance.selfIdentGetStatus(params[0]);
			return new AsyncTaskResultGeneric<>(status, EApiResult.SUCCESS);
		}
		catch (final IllegalArgumentException e) {
			selfIdentResult = EApiResult.ILLEGAL_ARGUMENT;
			e.printStackTrace();
		}
		catch (final AuthenticationFailedException e) {
			selfIdentResult = EApiResult.AUTHENTICATION_FAILED;
			e.printStackTrace();
		}
		catch (final AccessDeniedException e) {
			selfIdentResult = EApiResult.ACCESS_DENIED;
			e.printStackTrace();
		}
		catch (final IllegalStateException e) {
			selfIdentResult = EApiResult.ILLEGAL_STATE;
			e.printStackTrace();
		}
		catch (final UserActionNotFoundException e) {
			selfIdentResult = EApiResult.USERACTION_NOT_FOUND;
			e.printStackTrace();
		}
		catch (final DomainConvertException e) {
			selfIdentResult = EApiResult.DOMAIN_CONVERT_FAILED;
			e.printStackTrace();
		}
		catch (final HttpErrorIOException e) {
			final int code = e.getStatusCode();
			// Only status 500 becomes IO_500; any other code, e.g. 404 or 503, becomes GENERIC_IO.
			selfIdentResult = code == 500 ? EApiResult.IO_500 : EApiResult.GENERIC_IO;
			e.printStackTrace();
		}
		catch (final IOException e) {
			selfIdentResult = EApiResult.IO;
		}
		// Reached only after a catch, so the status is null and the code is an error value.
		return new AsyncTaskResultGeneric<>(null, selfIdentResult);
	}

	@Override
	protected void onPostExecute(AsyncTaskResultGeneric<SelfIdentStatus, EApiResult> asyncTaskResultGeneric) {
		super.onPostExecute(asyncTaskResultGeneric);
		if (onPostExecuteCallback != null) {
			onPostExecuteCallback.onPostExecute(asyncTaskResultGeneric);
		}
	}

	/**
	 * Returns this so the call can be chained between the constructor and execute.
	 */
	public SelfIdentStatusTask setOnPostExecuteCallback(IOnPostExecuteCallback<AsyncTaskResultGeneric<SelfIdentStatus, EApiResult>> onPostExecuteCallback) {
		this.onPostExecuteCallback = onPostExecuteCallback;
		return this;
	}
}
