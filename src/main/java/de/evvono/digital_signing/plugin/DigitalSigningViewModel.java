/*
 * Holds the state of one signing run in an androidx ViewModel so that it survives activity
 * recreation, such as a rotation. DigitalSigningActivity fills in the SDK, the user action info,
 * the last status and the progress values once, while getMobileAppInternalSdk is still null; on
 * later creations it only re-registers with CurrentStepHandler. The remaining fields are plain
 * get/set slots for the signing steps, and fireTrackEvent reuses the stored SDK and user action to
 * report tracking events.
 */
package de.evvono.digital_signing.plugin;

import androidx.lifecycle.ViewModel;

import de.evvono.mobile_app.sdk.domain.ETrackingEvent;
import de.evvono.mobile_app.sdk.domain.UserActionInfo;
import de.evvono.mobile_app.sdk.domain.UserActionStatus;
import de.evvono.mobile_app.sdk.impl.TrackEventAsyncTask;
import de.evvono.mobile_app.sdk.internal.DocumentSigningConfiguration;
import de.evvono.mobile_app.sdk.internal.IWebIdMobileAppInternalSdk;
import de.evvono.mobile_app.sdk.internal.LegalTerms;

import java.util.List;

public class DigitalSigningViewModel extends ViewModel {

	private UserActionStatus lastUserActionStatus;
	private LegalTerms legalTerms;
	private String resultInfo="";
	/**
	 * Null until the activity's first onCreate sets it; the activity treats null here as the sign
	 * that setup has not run yet.
	 */
	private IWebIdMobileAppInternalSdk mobileAppInternalSdk=null;
	private UserActionInfo userActionInfo=null;
	/**
	 * These defaults apply until the activity overwrites both values from R.integer.progress_delay
	 * and R.dimen.progress_rotation.
	 */
	private int progressDelay=125;
	private float progressRotation=(float)5.625;
	private DocumentSigningConfiguration signingConfiguration;
	/**
	 * There is no setter, so the limit stays at three tries.
	 */
	private int maxTriesRequestSendSessionTanAfterDeliveryFailed=3;
	private long waitingTimeBeforeShowSigningTanRequest=15000; // 15 seconds	
	private String signingTANSecurityCode="";

	private LocalPdfDocument documentToShow = null;

	/**
	 * Starts at zero and changes only through setPendingJointUserActions.
	 */
	private int pendingJointUserActions=0;

	/**
	 * documents signing specific
	 */
	private List<LocalPdfDocument> savedUnsignedPdfDocumentList=null;
	/**
	 * Both lists stay null until a step stores them, so readers must expect null.
	 */
	private List<LocalPdfDocument> savedSignedPdfDocumentList=null;

	
	
	public String getSigningTANSecurityCode()
	{
		return signingTANSecurityCode;
	}
	
	public void setSigningTANSecurityCode(String signingTANSecurityCode)
	{
		this.signingTANSecurityCode = signingTANSecurityCode;
	}
	
	public long getWaitingTimeBeforeShowSigningTanRequest() {
		// The server configuration takes precedence and its seconds are turned into milliseconds,
		// so 20 seconds gives 20000; without a configuration the 15000 ms default applies.
		if ( signingConfiguration!=null )
		{
			return 1000*this.signingConfiguration.getSecondsAfterResendAreaShouldBeShown();
		}
		else
			return waitingTimeBeforeShowSigningTanRequest;
	}
	
	public int getMaxTriesRequestSendSessionTanAfterDeliveryFailed() {
		return maxTriesRequestSendSessionTanAfterDeliveryFailed;
	}

	public IWebIdMobileAppInternalSdk getMobileAppInternalSdk() {
		return mobileAppInternalSdk;
	}
	/**
	 * Package-private, like the progress and user action info setters filled during activity
	 * setup, so only classes in this package can change it.
	 */
	void setMobileAppInternalSdk(IWebIdMobileAppInternalSdk mobileAppInternalSdk) {
		this.mobileAppInternalSdk = mobileAppInternalSdk;
	}

	public int getProgressDelay() {
		return progressDelay;
	}
	void setProgressDelay(int progressDelay) {
		this.progressDelay = progressDelay;
	}

	public float getProgressRotation() {
		return progressRotation;
	}
	void setProgressRotation(float progressRotation) {
		this.progressRotation = progressRotation;
	}

	public UserActionInfo getUserActionInfo() {
		return userActionInfo;
	}
	void setUserActionInfo(UserActionInfo userActionInfo) {
		this.userActionInfo = userActionInfo;
	}

	public String getResultInfo() {
		return resultInfo;
	}
	public void setResultInfo(String resultInfo) {
		this.resultInfo = resultInfo;
	}

	public List<LocalPdfDocument> getSavedUnsignedPdfDocumentList() {
		return savedUnsignedPdfDocumentList;
	}
	public void setSavedUnsignedPdfDocumentList(List<LocalPdfDocument> savedUnsignedPdfDocumentList) {
		this.savedUnsignedPdfDocumentList = savedUnsignedPdfDocumentList;
	}

	public LegalTerms getLegalTerms() {
		return legalTerms;
	}
	public void setLegalTerms(LegalTerms legalTerms) {
		this.legalTerms = legalTerms;
	}

	public DocumentSigningConfiguration getSigningConfiguration() {
		return signingConfiguration;
	}
	public void setSigningConfiguration(DocumentSigningConfiguration signingConfiguration) {
		this.signingConfiguration = signingConfiguration;
	}

	public UserActionStatus getLastUserActionStatus() {
		return lastUserActionStatus;
	}
	public void setLastUserActionStatus(UserActionStatus lastUserActionStatus) {
		this.lastUserActionStatus = lastUserActionStatus;
	}

	public List<LocalPdfDocument> getSavedSignedPdfDocumentList() {
		return savedSignedPdfDocumentList;
	}
	public void setSavedSignedPdfDocumentList(List<LocalPdfDocument> savedSignedPdfDocumentList) {
		this.savedSignedPdfDocumentList = savedSignedPdfDocumentList;
	}

	public LocalPdfDocument getDocumentToShow() {
		return documentToShow;
	}
	public void setDocumentToShow(LocalPdfDocument documentToShow) {
		this.documentToShow = documentToShow;
	}

	public int getPendingJointUserActions() {
		return pendingJointUserActions;
	}
	public void setPendingJointUserActions(int pendingJointUserActions) {
		this.pendingJointUserActions = pendingJointUserActions;
	}

	public void fireTrackEvent( ETrackingEvent event, String message )
	{
		// Tracking needs both the SDK and the user action, so events fired before the activity's
		// setup are silently dropped.
		if ( this.mobileAppInternalSdk==null )
			return;
		if ( this.userActionInfo==null )
			return;
		
		// Exceptions thrown while sending the event are swallowed, so tracking does not abort the
		// calling step.
		try
		{
			TrackEventAsyncTask.trackEvent(mobileAppInternalSdk, userActionInfo, event, message);
		}
		catch (Exception e)
		{
			// a failed tracking event is ignored, it does not affect the signing process
		}
	}
	
}
