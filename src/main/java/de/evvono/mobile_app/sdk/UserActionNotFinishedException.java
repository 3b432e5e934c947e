package de.evvono.mobile_app.sdk;

/**
 * May be thrown by {@link IWebIdMobileAppSdk#verifyActionId(String)}.
 */
public class UserActionNotFinishedException extends WebIdMobileAppSdkException {}
