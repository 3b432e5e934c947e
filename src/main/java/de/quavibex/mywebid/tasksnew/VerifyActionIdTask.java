/*
 * Verifies an action id through the SDK on a background thread and hands the outcome to an
 * optional callback. The caller builds the task with an SDK instance, optionally attaches a
 * callback, then executes it with the id. doInBackground turns either the SDK result or a caught
 * exception into an AsyncTaskResult tagged with an EApiResult code, and onPostExecute passes it on
 * from the UI thread.
 */
package de.quavibex.mywebid.tasksnew;

import android.os.AsyncTask;

import de.evvono.mobile_app.sdk.AccessDeniedException;
import de.evvono.mobile_app.sdk.AutoIdentRequiredException;
import de.evvono.mobile_app.sdk.CertificatePinningFailedException;
import de.evvono.mobile_app.sdk.ECheckRequiredException;
import de.evvono.mobile_app.sdk.EidIdentRequiredException;
import de.evvono.mobile_app.sdk.IWebIdMobileAppSdk;
import de.evvono.mobile_app.sdk.IdentNotSupportedException;
import de.evvono.mobile_app.sdk.LegalTermsConfirmationMissingException;
import de.evvono.mobile_app.sdk.PreCheckRequiredException;
import de.evvono.mobile_app.sdk.UserActionNotFinishedException;
import de.evvono.mobile_app.sdk.UserActionNotFoundException;
import de.evvono.mobile_app.sdk.domain.VerifyActionIdResult;

import java.io.IOException;

public class VerifyActionIdTask extends AsyncTask<String, Void, AsyncTaskResult<VerifyActionIdResult>>{

	private final IWebIdMobileAppSdk sdkInstance;	
	/**
	 * Read only when the task finishes, so it should be set before execute; if it is null, the
	 * result is dropped without notice.
	 */
	private IOnPostExecuteCallback<AsyncTaskResult<VerifyActionIdResult>> verifyActionIdOnPostExecuteCallback;
	
	@Override
	protected AsyncTaskResult<VerifyActionIdResult> doInBackground(String... actionId){

		// Starts as SUCCESS so the success path can return it directly; each catch replaces it
		// with its own failure code.
		EApiResult result = EApiResult.SUCCESS;
		
		try {
			// Only the first vararg is used, so execute must be given at least one id, and any
			// extra ids are ignored.
			return new AsyncTaskResult<VerifyActionIdResult>(sdkInstance.verifyActionId(actionId[0]), result);
		} catch (IllegalArgumentException ex){
			ex.printStackTrace();
			// Tells a rejected id from other bad arguments by message prefix: a message such as
			// "actionId is empty" gives ACTIONID_NOT_VALID, while "token is null" gives
			// ILLEGAL_ARGUMENT.
			if(ex.getMessage().startsWith("actionId")){
				result = EApiResult.ACTIONID_NOT_VALID;
			} else {
				result = EApiResult.ILLEGAL_ARGUMENT;
			}
		} catch (CertificatePinningFailedException ex){
			result = EApiResult.CERTIFICATE_PINNING_FAILED;
		} catch (AccessDeniedException ex) {
			result = EApiResult.ACCESS_DENIED;
			// Only the access-denied and I/O cases carry the exception text on to the caller.
			result.setMessageText(ex.getMessage());
		} catch (UserActionNotFoundException ex){
			result = EApiResult.ACTIONID_NOT_FOUND;
		} catch (IOException ex){
			result = EApiResult.IO_FAILURE;
			result.setMessageText(ex.getMessage());
		} catch (IllegalStateException ex){
			result = EApiResult.ILLEGAL_STATE;
		} catch (ECheckRequiredException e) {
			result = EApiResult.ECHECK_REQUIRED;
		} catch (PreCheckRequiredException e) {
			result = EApiResult.PRECHECK_REQUIRED;
		} catch (AutoIdentRequiredException e) {
			result = EApiResult.AUTOIDENT_REQUIRED;
		} catch (LegalTermsConfirmationMissingException e) {
			result = EApiResult.LEGALNOTICES_CONFIRMATION_MISSING;
		} catch (EidIdentRequiredException e) {
			result = EApiResult.EID_AUTHADA_REQUIRED;
		} catch (IdentNotSupportedException e) {
			result = EApiResult.IDENT_NOT_SUPPORTED;
		} catch (UserActionNotFinishedException e) {
			result = EApiResult.USER_ACTION_NOT_FINISHED;
		} 
		
		// Reached only after a catch, so the payload is null and consumers must check the code
		// before reading it.
		return new AsyncTaskResult<VerifyActionIdResult>(null, result);
	}	
	
	public VerifyActionIdTask(IWebIdMobileAppSdk sdkInstance) {
		super();
		this.sdkInstance = sdkInstance;
	}

	@Override
	protected void onPostExecute(AsyncTaskResult<VerifyActionIdResult> result) {
		if (this.verifyActionIdOnPostExecuteCallback!=null){
			this.verifyActionIdOnPostExecuteCallback.onPostExecute(result);
		} 
	}
	
	/**
	 * Returns this so it can be chained, as in new
	 * VerifyActionIdTask(sdk).setOnPostExecuteCallback(cb).execute(id).
	 */
	public VerifyActionIdTask setOnPostExecuteCallback(IOnPostExecuteCallback<AsyncTaskResult<VerifyActionIdResult>> verifyActionIdOnPostExecuteCallback){
		this.verifyActionIdOnPostExecuteCallback = verifyActionIdOnPostExecuteCallback;
		return this;
	}	
}
