/*
 * Fetches the signed documents of a user action through the internal SDK without a session. It
 * passes the answer given at construction along with the UserActionInfo, and the work runs on a
 * background thread. It follows the same early-return pattern as the session-based fetch: each
 * failure yields a null result and its own EApiResult. It adds SECURITY_QUESTION_FAILED for when
 * the SDK throws SecurityQuestionFailedException. The pair reaches the caller through the optional
 * callback, which onPostExecute invokes on the UI thread.
 */
package de.evvono.digital_signing.plugin.tasks;

import android.os.AsyncTask;

import de.evvono.digital_signing.plugin.EApiResult;
import de.evvono.mobile_app.sdk.AccessDeniedException;
import de.evvono.mobile_app.sdk.AuthenticationFailedException;
import de.evvono.mobile_app.sdk.DomainConvertException;
import de.evvono.mobile_app.sdk.HttpErrorIOException;
import de.evvono.mobile_app.sdk.SecurityQuestionFailedException;
import de.evvono.mobile_app.sdk.SessionExpiredException;
import de.evvono.mobile_app.sdk.UserActionNotFinishedException;
import de.evvono.mobile_app.sdk.UserActionNotFoundException;
import de.evvono.mobile_app.sdk.domain.UserActionInfo;
import de.evvono.mobile_app.sdk.internal.IWebIdMobileAppInternalSdk;
import de.evvono.mobile_app.sdk.internal.SignedDocumentResult;
import de.evvono.ui_kit_components.AsyncTaskResultGeneric;

import java.io.IOException;

public class GetSignedDocumentsWithoutSessionTask extends AsyncTask<UserActionInfo, Void, AsyncTaskResultGeneric<SignedDocumentResult, EApiResult>> {
	private final IWebIdMobileAppInternalSdk internalSdkInstance;
	/**
	 * Passed unchanged to getSignedDocumentsWithoutSession; the task does no check of its own, so
	 * a null or empty value reaches the SDK as given.
	 */
	private final String answer;
	
	public GetSignedDocumentsWithoutSessionTask(IWebIdMobileAppInternalSdk internalSdkInstance, String answer) {
		this.internalSdkInstance = internalSdkInstance;
		this.answer = answer;
	}
	
	@Override
	protected AsyncTaskResultGeneric<SignedDocumentResult, EApiResult> doInBackground(UserActionInfo... userActionInfos) {
		final EApiResult apiRes;
		final SignedDocumentResult res;
		// Unchecked exceptions other than IllegalArgumentException and IllegalStateException are
		// not caught and propagate out of doInBackground.
		try {
			// Only the first UserActionInfo is used; calling execute with no argument throws
			// ArrayIndexOutOfBoundsException, which is not caught.
			res = internalSdkInstance.getSignedDocumentsWithoutSession(userActionInfos[0], answer);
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
			// A 500 status maps to IO_500; any other status, for example 401, maps to GENERIC_IO.
			final EApiResult preliminaryApiRes = ex.getStatusCode() == 500 ? EApiResult.IO_500 : EApiResult.GENERIC_IO;
			return new AsyncTaskResultGeneric<>(null, preliminaryApiRes);
		}
		catch (final IOException ex) {
			return new AsyncTaskResultGeneric<>(null, EApiResult.IO);
		} catch (final SessionExpiredException sessionExpiredException) {
			return new AsyncTaskResultGeneric<>(null, EApiResult.SESSION_EXPIRED);
		} catch (final SecurityQuestionFailedException ex) {
			return new AsyncTaskResultGeneric<>(null, EApiResult.SECURITY_QUESTION_FAILED);
		} catch (final UserActionNotFinishedException userActionNotFinishedException) {
			return new AsyncTaskResultGeneric<>(null, EApiResult.USER_ACTION_NOT_FINISHED);
		}

		// Reached only when the SDK call returned normally; res is passed through as returned,
		// paired with SUCCESS.
		return new AsyncTaskResultGeneric<>(res, apiRes);
	}
	
	@Override
	protected void onPostExecute(AsyncTaskResultGeneric<SignedDocumentResult, EApiResult> signedDocumentResult) {
		super.onPostExecute(signedDocumentResult);

		// Skipped by AsyncTask for a cancelled task; with no callback set the result is dropped.
		if (onPostExecuteCallback != null) {
			onPostExecuteCallback.onPostExecute(signedDocumentResult);
		}
	}

	/**
	 * Null until setOnPostExecuteCallback is called; read only here on the UI thread.
	 */
	private IOnPostExecuteCallback<AsyncTaskResultGeneric<SignedDocumentResult, EApiResult>> onPostExecuteCallback = null;

	/**
	 * Returns this so the setter can be chained before execute.
	 */
	public GetSignedDocumentsWithoutSessionTask setOnPostExecuteCallback(IOnPostExecuteCallback<AsyncTaskResultGeneric<SignedDocumentResult, EApiResult>> onPostExecuteCallback) {
		this.onPostExecuteCallback = onPostExecuteCallback;
		return this;
	}
}
