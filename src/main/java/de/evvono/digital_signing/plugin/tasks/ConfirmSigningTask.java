/*
 * Confirms the signing of a user action on a background thread by passing a TAN and a security
 * code to the internal SDK. The outcome comes back as a result object paired with an EApiResult
 * status. The caller builds the task with the SDK instance and both codes, may chain
 * setOnPostExecuteCallback, and then calls execute with the UserActionInfo. doInBackground makes
 * the blocking call and maps each expected failure to its own status with a null result.
 * onPostExecute then hands the pair to the callback on the UI thread.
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
import de.evvono.mobile_app.sdk.TanIllegalStateException;
import de.evvono.mobile_app.sdk.TanIncorrectException;
import de.evvono.mobile_app.sdk.UserActionNotFinishedException;
import de.evvono.mobile_app.sdk.UserActionNotFoundException;
import de.evvono.mobile_app.sdk.domain.UserActionInfo;
import de.evvono.mobile_app.sdk.internal.DocumentConfirmSigningResult;
import de.evvono.mobile_app.sdk.internal.IWebIdMobileAppInternalSdk;
import de.evvono.ui_kit_components.AsyncTaskResultGeneric;

import java.io.IOException;

public class ConfirmSigningTask extends AsyncTask<UserActionInfo, Void,
                                                  AsyncTaskResultGeneric<DocumentConfirmSigningResult,
                                                                         EApiResult>> {
	/**
	 * Final and only read in doInBackground; the TAN and security code below are likewise passed
	 * on unchanged.
	 */
	private final IWebIdMobileAppInternalSdk internalSdkInstance;
	private final String tan;
	private final String securityCode;

	public ConfirmSigningTask(final IWebIdMobileAppInternalSdk internalSdkInstance,
	                          final String tan, final String securityCode) {
		this.internalSdkInstance = internalSdkInstance;
		this.tan = tan;
		this.securityCode = securityCode;
	}

	/**
	 * Null until setOnPostExecuteCallback is called; if it is still null when the task finishes,
	 * the result is dropped.
	 */
	private IOnPostExecuteCallback<AsyncTaskResultGeneric<DocumentConfirmSigningResult,
	                                                      EApiResult>> onPostExecuteCallback = null;

	@Override
	protected AsyncTaskResultGeneric<DocumentConfirmSigningResult, EApiResult> doInBackground(final UserActionInfo... userActionInfos) {
		// Starts as SUCCESS and is overwritten in every catch, so each path leaves a status
		// together with res, which is null on failure.
		EApiResult apiRes = EApiResult.SUCCESS;
		DocumentConfirmSigningResult res;

		try {
			// Only the first UserActionInfo is used and any extra ones are ignored; calling
			// execute with none throws ArrayIndexOutOfBoundsException, which none of these catches
			// handles.
			res = internalSdkInstance.confirmSigning(userActionInfos[0], tan, securityCode);
		}
		catch (final IllegalArgumentException ex) {
			ex.printStackTrace();
			apiRes = EApiResult.ILLEGAL_ARGUMENT;
			res = null;
		}
		catch (final AuthenticationFailedException ex) {
			ex.printStackTrace();
			apiRes = EApiResult.AUTHENTICATION_FAILED;
			res = null;
		}
		catch (final AccessDeniedException ex) {
			ex.printStackTrace();
			apiRes = EApiResult.ACCESS_DENIED;
			res = null;
		}
		catch (final IllegalStateException ex) {
			ex.printStackTrace();
			apiRes = EApiResult.ILLEGAL_STATE;
			res = null;
		}
		catch (final UserActionNotFoundException ex) {
			ex.printStackTrace();
			apiRes = EApiResult.USERACTION_NOT_FOUND;
			res = null;
		}
		catch (final DomainConvertException ex) {
			ex.printStackTrace();
			apiRes = EApiResult.DOMAIN_CONVERT_FAILED;
			res = null;
		}
		catch (final HttpErrorIOException ex) {
			ex.printStackTrace();
			// A 500 status maps to IO_500; any other status, for example 404, maps to GENERIC_IO.
			apiRes = ex.getStatusCode() == 500 ?
			         EApiResult.IO_500 :
			         EApiResult.GENERIC_IO;
			res = null;
		}
		catch (final IOException ex) {
			apiRes = EApiResult.IO;
			res = null;
		} catch (final SessionExpiredException sessionExpiredException) {
			apiRes = EApiResult.SESSION_EXPIRED;
			res = null;
		} catch (TanIllegalStateException tanIllegalStateException) {
			apiRes = EApiResult.TAN_ILLEGAL_STATE;
			res = null;
		} catch (TanIncorrectException tanIncorrectException) {
			apiRes = EApiResult.TAN_INCORRECT;
			res = null;
		} catch (JointUserActionLockedException jointUserActionLockedException) {
			apiRes = EApiResult.JOINT_USERACTION_LOCKED;
			res = null;
		}  catch (UserActionNotFinishedException userActionNotFinishedException) {
			apiRes = EApiResult.USER_ACTION_NOT_FINISHED;
			res = null;
		}

		// Success and all failure paths meet here, so the returned pair always carries a status.
		return new AsyncTaskResultGeneric<>(res, apiRes);
	}

	@Override
	protected void onPostExecute(final AsyncTaskResultGeneric<DocumentConfirmSigningResult,
			EApiResult> result) {
		super.onPostExecute(result);

		// AsyncTask runs this on the UI thread and skips it if the task was cancelled.
		if (onPostExecuteCallback != null) {
			onPostExecuteCallback.onPostExecute(result);
		}
	}

	/**
	 * Returns this so the setter can be chained between construction and execute.
	 */
	public ConfirmSigningTask setOnPostExecuteCallback(final IOnPostExecuteCallback<AsyncTaskResultGeneric<DocumentConfirmSigningResult,
			EApiResult>> onPostExecuteCallback) {
		this.onPostExecuteCallback = onPostExecuteCallback;
		return this;
	}
}
