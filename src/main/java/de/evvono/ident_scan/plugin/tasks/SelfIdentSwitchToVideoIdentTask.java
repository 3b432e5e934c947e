/*
 * Asks the internal SDK, off the main thread, to switch a self-ident user action over to video
 * ident, then reports only an outcome code to an optional callback. doInBackground uses the first
 * UserActionInfo argument and returns a wrapper whose value is always null. The code is SUCCESS if
 * the SDK call returns, or an EApiResult chosen by the type of the caught exception. onPostExecute
 * hands the wrapper to the callback, if one was set before the task finished.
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
import de.evvono.ui_kit_components.AsyncTaskResultGeneric;

import java.io.IOException;

public class SelfIdentSwitchToVideoIdentTask extends AsyncTask<UserActionInfo, Void, AsyncTaskResultGeneric<Void, EApiResult>> {

	private final IWebIdMobileAppInternalSdk internalSdkInstance;

	public SelfIdentSwitchToVideoIdentTask(final IWebIdMobileAppInternalSdk internalSdkInstance) {
		this.internalSdkInstance = internalSdkInstance;
	}

	/**
	 * Null until setOnPostExecuteCallback is called; when still null, onPostExecute drops the
	 * result.
	 */
	private IOnPostExecuteCallback<AsyncTaskResultGeneric<Void, EApiResult>> onPostExecuteCallback = null;

	@Override
	protected AsyncTaskResultGeneric<Void, EApiResult> doInBackground(final UserActionInfo... params) {
		// Overwritten in each catch, so only the early return inside try reports SUCCESS.
		EApiResult selfIdentResult = EApiResult.SUCCESS;
		try {
			// Needs at least one argument to execute; with none, params[0] throws
			// ArrayIndexOutOfBoundsException, which escapes the catches.
			internalSdkInstance.selfIdentSwitchToVideoIdent(params[0]);
			return new AsyncTaskResultGeneric<>(null, EApiResult.SUCCESS);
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
			// A 500 status maps to IO_500, and every other status, e.g. 401, maps to GENERIC_IO.
			selfIdentResult = code == 500 ? EApiResult.IO_500 : EApiResult.GENERIC_IO;
			e.printStackTrace();
		}
		catch (final IOException e) {
			selfIdentResult = EApiResult.IO;
		}
		// Only reached from a catch branch, so the code here is never SUCCESS.
		return new AsyncTaskResultGeneric<>(null, selfIdentResult);
	}

	@Override
	protected void onPostExecute(AsyncTaskResultGeneric<Void, EApiResult> asyncTaskResultGeneric) {
		super.onPostExecute(asyncTaskResultGeneric);
		if (onPostExecuteCallback != null) {
			onPostExecuteCallback.onPostExecute(asyncTaskResultGeneric);
		}
	}

	/**
	 * Returns this, allowing the callback to be set in the same expression that creates and
	 * executes the task.
	 */
	public SelfIdentSwitchToVideoIdentTask setOnPostExecuteCallback(IOnPostExecuteCallback<AsyncTaskResultGeneric<Void, EApiResult>> onPostExecuteCallback) {
		this.onPostExecuteCallback = onPostExecuteCallback;
		return this;
	}
}
