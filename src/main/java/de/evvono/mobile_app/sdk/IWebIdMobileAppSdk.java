package de.evvono.mobile_app.sdk;

import android.app.Activity;

import de.evvono.mobile_app.sdk.domain.ETrackingEvent;
import de.evvono.mobile_app.sdk.domain.GetUserActionStatusResult;
import de.evvono.mobile_app.sdk.domain.UserActionInfo;
import de.evvono.mobile_app.sdk.domain.VerifyActionIdResult;
import de.evvono.mobile_app.sdk.domain.VerifyTanResult;
import de.evvono.mobile_app.sdk.domain.VideoCallInfo;
import de.evvono.mobile_app.sdk.domain.videocall.IVideoCallStateListener;

import java.io.IOException;

/**
 * Public SDK entry points. The network methods declare IOException and
 * CertificatePinningFailedException together. The latter is itself an IOException, so a caller
 * that wants to treat pinning failures separately must catch it before IOException. createCall
 * only prepares a call; it does not start it. The three-argument overload declares the same two
 * exceptions as the mute form. verifyActionId declares the widest set of outcomes, and each
 * Required, NotSupported or NotFinished exception is a separate branch the caller must handle.
 */
public interface IWebIdMobileAppSdk {

	/**
	 * Shared log tag for SDK output, so its messages can be filtered together.
	 */
	String LOG_TAG = "WebID.Mobile.SDK";

	/**
	 * Creates a videocall, ready to start, but not having started yet.
	 * @param activity The activity used by any video/sip library for its needs.
	 * @param handle The user action's handle.
	 * @param videoCallInfo The information required to start the video call.
	 * @return A call state listener which is intended to give call state updates.
	 * @throws CallcenterIsClosedException If the call center is currently closed and cannot process the video call.
	 */
	IVideoCallStateListener createCall(final Activity activity, final UserActionInfo handle, final VideoCallInfo videoCallInfo) throws CallcenterIsClosedException, VideoCallInfoExpiredException;

    /**
     * Creates a videocall, ready to start, but not having started yet.
     * @param activity The activity used by any video/sip library for its needs.
     * @param handle The user action's handle.
     * @param videoCallInfo The information required to start the video call.
     * @param mute flag that controls whether the call starts with the microphone muted or not
     * @return A call state listener which is intended to give call state updates.
     * @throws CallcenterIsClosedException If the call center is currently closed and cannot process the video call.
     */
    IVideoCallStateListener createCall(final Activity activity, final UserActionInfo handle, final VideoCallInfo videoCallInfo, final boolean mute) throws CallcenterIsClosedException, VideoCallInfoExpiredException;

	/**
	 * Returns the status information for the given user action.
	 *
	 * @param handle The handle of user action.
	 * @return Result object providing information status.
	 * @throws IOException In case of network failure
	 * @throws AccessDeniedException In case of invalid caller
	 */
   GetUserActionStatusResult getUserActionStatus(final UserActionInfo handle) throws IOException, AccessDeniedException, UserActionNotFoundException, SessionExpiredException, CertificatePinningFailedException;

	/**
	 * Tracks an event.
	 *
	 * @param handle User action's handle.
	 * @param eTrackingEvent Event being tracked.
	 * @param partnerInfo Optional partner information.
	 * @throws IOException In case of network failure
	 */
   void trackEvent(final UserActionInfo handle, final ETrackingEvent eTrackingEvent, final String partnerInfo)
		 throws IOException, AccessDeniedException, UserActionNotFoundException, SessionExpiredException, CertificatePinningFailedException;

   /**
    * Verifies an action id and returns information about the user action it belongs to.
    * @param actionId Action id, a string token used to continue with a user action in the app
    * @return {@link VerifyActionIdResult}
    * @throws IOException In case of network failure
    * @throws AccessDeniedException In case of invalid caller
    */
   VerifyActionIdResult verifyActionId(final String actionId)
		 throws IOException, AccessDeniedException, UserActionNotFoundException, AutoIdentRequiredException, ECheckRequiredException, PreCheckRequiredException,
		 LegalTermsConfirmationMissingException, EidIdentRequiredException, IdentNotSupportedException, CertificatePinningFailedException, UserActionNotFinishedException;

	/**
		* Verifies a TAN for the user action.
		*
		* @param handle The handle of user action.
		* @param tan The TAN to verify.
		* @return Result of the TAN verification
		* @throws IOException In case of network failure
		* @throws AccessDeniedException In case of invalid caller
		*/
	VerifyTanResult verifyTan(final UserActionInfo handle, final String tan)
			throws IOException, AccessDeniedException, TanIllegalStateException, TanIncorrectException, UserActionNotFoundException, CertificatePinningFailedException, SessionExpiredException;
}
