/*
 * A checked exception with a fixed message, declared by IVideoCallStateListener.startCall.
 */
package de.evvono.mobile_app.sdk;

/**
 * This exception is thrown if the video call information has expired.
 */
public class VideoCallInfoExpiredException extends WebIdMobileAppSdkException {

	public VideoCallInfoExpiredException() {
		super("The video call information has expired.");
	}
}
