/*
 * Holds state that outlives activity recreation: the action id in three forms, the SDK handle with
 * its last verify result and user action status, legal-term lists with a confirmation flag, a
 * video-call message and a service container. MainActivity uses justCreated and markInUse to tell
 * a fresh instance from a retained one. fireTrackEvent sends events only once the SDK and a verify
 * result carrying a user action are set.
 */
package de.quavibex.mywebid;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import de.evvono.mobile_app.sdk.domain.ETrackingEvent;
import de.evvono.mobile_app.sdk.domain.UserActionInfo;
import de.evvono.mobile_app.sdk.domain.UserActionStatus;
import de.evvono.mobile_app.sdk.impl.TrackEventAsyncTask;
import de.evvono.mobile_app.sdk.internal.IWebIdMobileAppInternalSdk;
import de.evvono.mobile_app.sdk.internal.LegalTerm;
import de.evvono.mobile_app.sdk.internal.VerifyActionIdInternalResult;
import de.quavibex.mywebid.services.IServiceContainer;
import de.quavibex.mywebid.services.impl.ServiceContainer;
import de.quavibex.mywebid.tasksnew.EWebIDEnv;

import java.util.ArrayList;
import java.util.List;

public class MainViewModel extends ViewModel {

  /**
   * True from construction until markInUse is called. MainActivity reads it to detect that saved
   * state outlived this instance.
   */
  private boolean justCreated = false;

  private List<LegalTerm> confirmedLegalTerms;
  private boolean confirmLegalTermsOnVerifyActionId;

  private String videoCallInfoMessage = "";
  private boolean shouldShowVideoCallInfoMessage = false;

  private String rawActionId = "";
  private String formattedActionId = "";
  private String normalizedActionId = "";

  private IWebIdMobileAppInternalSdk webIdMobileAppInternalSdk = null;

  private VerifyActionIdInternalResult verifyActionIdInternalResult = null;

  private IServiceContainer serviceContainer;

  private List<LegalTerm> legalTerms = null;
  private UserActionStatus userActionStatus;

  public MainViewModel() {
    OurLog.d("test-restart", "MainViewModel created");
    justCreated = true;
  }

  public boolean wasJustCreated() {
    return justCreated;
  }

  public void markInUse() {
    justCreated = false;
  }

  public String getRawActionId() {
    return rawActionId;
  }

  /**
   * Derives the other two forms each time the raw id changes, which keeps all three in step. The
   * formatted form drops the environment prefix, and the normalized form comes from
   * EWebIDEnv.normalizeActionId.
   */
  public void setRawActionId(String rawActionId) {
    this.rawActionId = rawActionId;
    formattedActionId = EWebIDEnv.removePrefixFromActionId(rawActionId);
    normalizedActionId = EWebIDEnv.normalizeActionId(rawActionId);
  }

  public String getFormattedActionId() {
    return formattedActionId;
  }
  public String getNormalizedActionId() {
    return normalizedActionId;
  }

  public IWebIdMobileAppInternalSdk getWebIdMobileAppInternalSdk() {
    return webIdMobileAppInternalSdk;
  }

  public void setWebIdMobileAppInternalSdk(IWebIdMobileAppInternalSdk webIdMobileAppInternalSdk) {
    this.webIdMobileAppInternalSdk = webIdMobileAppInternalSdk;
  }

  public VerifyActionIdInternalResult getLastVerifyActionIdInternalResult() {
    return verifyActionIdInternalResult;
  }

  public void setLastVerifyActionIdInternalResult(VerifyActionIdInternalResult verifyActionIdInternalResult) {
    this.verifyActionIdInternalResult = verifyActionIdInternalResult;
  }

  public UserActionStatus getLastUserActionStatus() {
    return userActionStatus;
  }

  public void setLastUserActionStatus(UserActionStatus status) {
    this.userActionStatus = status;
  }

  /**
   * Creates and keeps an empty list on first read when none was set. Calling setLegalTerms(null)
   * brings back that behavior.
   */
  public List<LegalTerm> getLegalTerms() {
    if (legalTerms == null) legalTerms = new ArrayList<>();
    return legalTerms;
  }

  public void setLegalTerms(List<LegalTerm> legalTerms) {
    this.legalTerms = legalTerms;
  }

  public boolean getConfirmLegalTermsOnVerifyActionId() {
    return confirmLegalTermsOnVerifyActionId;
  }

  public void setConfirmLegalTermsOnVerifyActionId(boolean confirmLegalTermsOnVerifyActionId) {
    this.confirmLegalTermsOnVerifyActionId = confirmLegalTermsOnVerifyActionId;
  }

  /**
   * Sets the flag and the confirmed list together. MainActivity passes false and null on each
   * create, so getConfimedLegalTerms can return null.
   */
  public void setDoConfirmLegalTerms(boolean doConfirmLegalTerms, List<LegalTerm> confirmedLegalTerms) {
    this.confirmLegalTermsOnVerifyActionId = doConfirmLegalTerms;
    this.confirmedLegalTerms = confirmedLegalTerms;
  }

  public List<LegalTerm> getConfimedLegalTerms() {
    return confirmedLegalTerms;
  }

  public String getLocalizedVideoCallInfoMessage() {
    return videoCallInfoMessage;
  }

  public void setLocalizedVideoCallInfoMessage(String videoCallInfoMessage) {
    this.videoCallInfoMessage = videoCallInfoMessage;
  }

  /**
   * Returns without tracking until the SDK, the last verify result and its user action are all
   * present. Exceptions thrown by trackEvent are dropped.
   */
  public void fireTrackEvent(ETrackingEvent eTrackingEvent, String eventData) {
    if (webIdMobileAppInternalSdk == null) return;
    if (verifyActionIdInternalResult == null) return;
    UserActionInfo userActionInfo = verifyActionIdInternalResult.getUserAction();
    if (userActionInfo == null) return;

    try {
      TrackEventAsyncTask.trackEvent(webIdMobileAppInternalSdk, userActionInfo, eTrackingEvent, eventData);
    } catch (Exception e) {
      // just do nothing:
      // track event shall never lead to a termination of the APP
    }
  }

  /**
   * Builds a new container on each call. MainActivity calls this from every onCreate with itself
   * as context, replacing the previous container.
   */
  public void setServiceContainer(Context context) {
    this.serviceContainer = new ServiceContainer(context);
  }

  public IServiceContainer getServiceContainer() {
    return serviceContainer;
  }
}
