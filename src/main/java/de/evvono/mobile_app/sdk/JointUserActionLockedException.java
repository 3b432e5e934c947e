package de.evvono.mobile_app.sdk;

/**
 * This exception is thrown if the resource being accessed is locked.
 */
public class JointUserActionLockedException extends WebIdMobileAppSdkException {
	/**
	 * Both constructors use the same fixed message. The second one also keeps the underlying
	 * cause.
	 */
	public JointUserActionLockedException() {
		super("The resource that is being accessed is locked");
	}

	public JointUserActionLockedException(Throwable cause) {
		super("The resource that is being accessed is locked", cause);
	}
}
