/*
 * Submits a TAN for the e-check step of a user action on a background thread and reports the
 * outcome to an optional callback. The TAN is fixed in the constructor, while the UserActionInfo
 * is passed to execute. doInBackground calls verifyTanECheck and wraps its result, or the code for
 * whichever listed exception it throws, in an AsyncTaskResult that onPostExecute forwards from the
 * UI thread.
 */
package de.quavibex.mywebid.tasksnew;

import android.os.AsyncTask;

import de.evvono.mobile_app.sdk.AccessDeniedException;
import de.evvono.mobile_app.sdk.CertificatePinningFailedException;
import de.evvono.mobile_app.sdk.SessionExpiredException;
import de.evvono.mobile_app.sdk.TanIllegalStateException;
import de.evvono.mobile_app.sdk.TanIncorrectException;
import de.evvono.mobile_app.sdk.UserActionNotFoundException;
import de.evvono.mobile_app.sdk.domain.UserActionInfo;
import de.evvono.mobile_app.sdk.domain.VerifyTanResult;
import de.evvono.mobile_app.sdk.internal.IWebIdMobileAppInternalSdk;

import java.io.IOException;

public class VerifyTanECheckTask extends AsyncTask<UserActionInfo, Void, AsyncTaskResult<VerifyTanResult>>{

	private final IWebIdMobileAppInternalSdk internalSdkInstance;
	private IOnPostExecuteCallback<AsyncTaskResult<VerifyTanResult>> verifyTanTaskOnPostExecuteCallback;
	/**
	 * Fixed per task; since an AsyncTask runs only once, trying another TAN needs a new task.
	 */
	private final String tan;
	
	@Override
	protected AsyncTaskResult<VerifyTanResult> doInBackground(UserActionInfo... params) {
		// Kept as SUCCESS on the normal return; a catch sets the failure code instead.
		EApiResult result = EApiResult.SUCCESS;
		
		try{
			// Reads only params[0], so execute must be given exactly the user action to check.
			return new AsyncTaskResult<VerifyTanResult>(this.internalSdkInstance.verifyTanECheck(params[0], tan), result);
		} catch (IllegalArgumentException ex){
			ex.printStackTrace();
			// An IllegalArgumentException whose message begins with "actionId" is reported as an
			// invalid id; any other message maps to ILLEGAL_ARGUMENT.
			if(ex.getMessage().startsWith("actionId")){
				result = EApiResult.ACTIONID_NOT_VALID;
			} else {
				result = EApiResult.ILLEGAL_ARGUMENT;
			}
		} catch (CertificatePinningFailedException ex){
			result = EApiResult.CERTIFICATE_PINNING_FAILED;
		} catch (AccessDeniedException ex){
			result = EApiResult.ACCESS_DENIED;
			result.setMessageText(ex.getMessage());
			ex.printStackTrace();
		} catch (UserActionNotFoundException ex){
			result = EApiResult.ACTIONID_NOT_FOUND;
			ex.printStackTrace();
		} catch (TanIllegalStateException ex){
			result = EApiResult.TAN_ILLEGAL_STATE;
			ex.printStackTrace();
		} catch (TanIncorrectException ex){
			result = EApiResult.TAN_INCORRECT;
			ex.printStackTrace();
		} catch (IOException ex){
			result = EApiResult.IO_FAILURE;
			result.setMessageText(ex.getMessage());
			ex.printStackTrace();
		} catch (IllegalStateException ex){
			result = EApiResult.ILLEGAL_STATE;
			ex.printStackTrace();
		} catch (SessionExpiredException ex){
			// A session-expired failure is reported by the TAN checks but not by the action-id
			// check.
			result = EApiResult.SESSION_EXPIRED;
			ex.printStackTrace();
		}
		

		// Failure result with a null payload; the code comes from whichever catch ran.
		return new AsyncTaskResult<VerifyTanResult>(null, result);
	}
	
	public VerifyTanECheckTask(IWebIdMobileAppInternalSdk internalSdkInstance, String tan){
		super();
		this.internalSdkInstance = internalSdkInstance;
		this.tan = tan;
	}
	
	@Override
	protected void onPostExecute(AsyncTaskResult<VerifyTanResult> result) {
		if (this.verifyTanTaskOnPostExecuteCallback!=null){
			this.verifyTanTaskOnPostExecuteCallback.onPostExecute(result);
		} 
	}
	
	/**
	 * Returns the task itself so the callback can be attached inline before execute.
	 */
	public VerifyTanECheckTask setOnPostExecuteCallback(IOnPostExecuteCallback<AsyncTaskResult<VerifyTanResult>> verifyTanTaskOnPostExecuteCallback){
		this.verifyTanTaskOnPostExecuteCallback = verifyTanTaskOnPostExecuteCallback;
		return this;
	}
}
