package de.evvono.digital_signing.plugin;

import de.evvono.mobile_app.sdk.domain.UserActionInfo;
import de.evvono.mobile_app.sdk.internal.IWebIdMobileAppInternalSdk;

public class DigitalSigning {
	/**
	 * Key für Failreasons für den WebID Plugin Result Callback.
	*/
	public static String RESULT_KEY_FAILREASON = "failreason";
	/**
	 * Key für info für den WebID Plugin Result Callback.
	*/
	public static String RESULT_KEY_INFO = "info";

	private UserActionInfo userActionInfo = null;
	private IWebIdMobileAppInternalSdk mobileAppInternalSdk = null;

	/**
	 * Remains null until create is first called, so Instance() returns null before then.
	 */
	private static DigitalSigning _instance;

	/**
	 * Privater, um Singleton zu bleiben.
	 */
	private DigitalSigning(IWebIdMobileAppInternalSdk mobileAppInternalSdk, UserActionInfo userActionInfo) {
		this.mobileAppInternalSdk = mobileAppInternalSdk;
		this.userActionInfo = userActionInfo;
	}

	/**
	 * Basis InfoObject für das Plugin.
     */
	UserActionInfo getUserActionInfo() {
		return this.userActionInfo;
	}

	/**
	 * Basis InfoObject für das Plugin.
     */
	private void setUserActionInfo(UserActionInfo userActionInfo) {
		this.userActionInfo = userActionInfo;
	}

	/**
	 * Interface zur MobileAppInternalSDK
     */
	IWebIdMobileAppInternalSdk getMobileAppInternalSdk() {
		return this.mobileAppInternalSdk;
	}

	/**
	 * Interface zur MobileAppInternalSDK
     */
	private void setMobileAppInternalSdk(IWebIdMobileAppInternalSdk mobileAppInternalSdk) {
		this.mobileAppInternalSdk = mobileAppInternalSdk;
	}
	
	/**
	 * Singleton getter.
	 * 
	 * @return Liefert die Instanz dieser Klasse
	 */
	public static DigitalSigning Instance() {
		return _instance;
	}

	/**
	 * Die Methode erstellt ein neue Instanz. Sollte bereits eine vorhanden sein, so wird diese angepasst
     */
	static public DigitalSigning create(IWebIdMobileAppInternalSdk mobileAppInternalSdk, UserActionInfo userActionInfo) {
		// A later create keeps the same object and replaces both fields. Anyone holding the
		// instance from Instance() sees the new SDK and user action info.
		if (_instance == null) {
			_instance = new DigitalSigning(mobileAppInternalSdk, userActionInfo);
		} else {
			_instance.setMobileAppInternalSdk(mobileAppInternalSdk);
			_instance.setUserActionInfo(userActionInfo);
		}

		return _instance;
	}
}
