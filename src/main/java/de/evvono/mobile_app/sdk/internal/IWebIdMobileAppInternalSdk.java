/*
 * Extends the public SDK interface with internal steps of a user action. These cover action id
 * checks, TAN checks, self-ident steps, legal terms, appointments, and document signing and
 * download. Every method except getConfiguration declares IOException, plus checked exceptions for
 * specific server outcomes that callers must handle one by one. Each method also names which of
 * those outcomes it can raise, such as an expired session, a locked joint action or an unfinished
 * user action.
 */
package de.evvono.mobile_app.sdk.internal;

import de.evvono.mobile_app.sdk.AccessDeniedException;
import de.evvono.mobile_app.sdk.CertificatePinningFailedException;
import de.evvono.mobile_app.sdk.EndUserException;
import de.evvono.mobile_app.sdk.IWebIdMobileAppSdk;
import de.evvono.mobile_app.sdk.JointUserActionLockedException;
import de.evvono.mobile_app.sdk.LegalTermRequiredMissingException;
import de.evvono.mobile_app.sdk.SecurityQuestionFailedException;
import de.evvono.mobile_app.sdk.SessionExpiredException;
import de.evvono.mobile_app.sdk.TanDeliveryException;
import de.evvono.mobile_app.sdk.TanIllegalStateException;
import de.evvono.mobile_app.sdk.TanIncorrectException;
import de.evvono.mobile_app.sdk.UserActionNotFinishedException;
import de.evvono.mobile_app.sdk.UserActionNotFoundException;
import de.evvono.mobile_app.sdk.domain.UserActionInfo;
import de.evvono.mobile_app.sdk.domain.VerifyTanResult;
import de.evvono.mobile_app.sdk.internal.generated.WebIdApiClientConfiguration;

import java.io.IOException;
import java.util.List;

public interface IWebIdMobileAppInternalSdk extends IWebIdMobileAppSdk {
    WebIdApiClientConfiguration getConfiguration();
    /**
     * The only operation keyed by a raw action id string; every other one works on a
     * UserActionInfo.
     */
    VerifyActionIdInternalResult internalVerifyActionId(final String actionId)
            throws IOException, AccessDeniedException, UserActionNotFoundException, EndUserException, SessionExpiredException;
    /**
     * Returns the public VerifyTanResult type, unlike the session TAN check further down, which
     * returns an internal result.
     */
    VerifyTanResult verifyTanECheck(final UserActionInfo userActionInfo, final String tan)
            throws IOException, TanIncorrectException, TanIllegalStateException, UserActionNotFoundException, AccessDeniedException, SessionExpiredException;
    SelfIdentStatus selfIdentGetStatus(final UserActionInfo userActionInfo)
            throws IOException, UserActionNotFoundException, AccessDeniedException;
    /**
     * Returns the new self-ident status, like selfIdentGetStatus, so callers get the state after
     * the reset without a second request.
     */
    SelfIdentStatus selfIdentReset(final UserActionInfo userActionInfo)
            throws IOException, UserActionNotFoundException, AccessDeniedException;
    /**
     * Returns nothing; failures come back only as the declared exceptions.
     */
    void selfIdentSwitchToVideoIdent(final UserActionInfo userActionInfo)
            throws IOException, UserActionNotFoundException, AccessDeniedException;
    /**
     * Takes the ID document that the converter turns into pass-step parameters, while the portrait
     * step below takes only images.
     */
    SelfIdentStepResult selfIdentPassStep(final UserActionInfo userActionInfo, final SelfIdentIdDoc userIdentification)
            throws IOException, UserActionNotFoundException, AccessDeniedException, SessionExpiredException;
    SelfIdentStepResult selfIdentPortraitStep(final UserActionInfo userActionInfo, final List<SelfIdentImage> list)
            throws IOException, UserActionNotFoundException, AccessDeniedException, SessionExpiredException;
    List<LegalTerm		> getLegalTerms(final UserActionInfo userActionInfo)
            throws IOException, UserActionNotFoundException, AccessDeniedException, SessionExpiredException;
    /**
     * Takes the terms the user selected; LegalTermRequiredMissingException is declared for the
     * case where a mandatory term is missing.
     */
    void confirmLegalTerms(final UserActionInfo userActionInfo, final List<LegalTerm> selectedLegalTerms)
            throws IOException, UserActionNotFoundException, AccessDeniedException, LegalTermRequiredMissingException, SessionExpiredException;
    DocumentResult getUnsignedDocuments(final UserActionInfo userActionInfo)
            throws IOException, UserActionNotFoundException, AccessDeniedException, SessionExpiredException;
    /**
     * Declares JointUserActionLockedException and UserActionNotFinishedException, as
     * confirmSigning does, so both steps can fail on the state of a joint action.
     */
    DocumentRequestSendSigningTanResult requestSendSigningTan(final UserActionInfo userActionInfo)
            throws IOException, UserActionNotFoundException, AccessDeniedException, SessionExpiredException, CertificatePinningFailedException, JointUserActionLockedException, UserActionNotFinishedException;
    /**
     * Unlike most of the other steps, it does not declare SessionExpiredException, but it does
     * declare TanDeliveryException.
     */
    DocumentRequestSendSessionTanResult requestSendSessionTan(final UserActionInfo userActionInfo)
            throws IOException, UserActionNotFoundException, AccessDeniedException, TanDeliveryException, UserActionNotFinishedException;
    GetUserActionAppointmentSlotsResult getAppointmentSlots(final UserActionInfo userActionInfo)
            throws IOException, UserActionNotFoundException, AccessDeniedException, SessionExpiredException;
    void confirmAppointment(final UserActionInfo userActionInfo, final AppointmentSlot slot)
            throws IOException, UserActionNotFoundException, AccessDeniedException, AppointmentNotAvailableException, SessionExpiredException;
    /**
     * Declares CertificatePinningFailedException, like requestSendSigningTan and confirmSigning.
     */
    DocumentVerifySessionTanResult verifySessionTan(final UserActionInfo userActionInfo, final String tan)
        throws IOException, AccessDeniedException, TanIllegalStateException, TanIncorrectException, UserActionNotFoundException, CertificatePinningFailedException, SessionExpiredException;
    /**
     * Takes both the TAN and an answer to a security question, and its result lists the joint user
     * actions still open.
     */
    DocumentConfirmSigningResult confirmSigning(final UserActionInfo userActionInfo, final String tan, final String answerToSecurityQuestion)
            throws IOException, AccessDeniedException, TanIllegalStateException, TanIncorrectException, UserActionNotFoundException, CertificatePinningFailedException, SessionExpiredException, JointUserActionLockedException, UserActionNotFinishedException;
    void startSigning(final UserActionInfo userActionInfo)
            throws IOException, UserActionNotFoundException, AccessDeniedException, LegalTermRequiredMissingException, SessionExpiredException, UserActionNotFinishedException;
    SignedDocumentResult getSignedDocuments(final UserActionInfo userActionInfo)
            throws IOException, UserActionNotFoundException, AccessDeniedException, SessionExpiredException, UserActionNotFinishedException;
    /**
     * Variant of getSignedDocuments that takes a security question answer instead, and adds
     * SecurityQuestionFailedException for a wrong answer.
     */
    SignedDocumentResult getSignedDocumentsWithoutSession(final UserActionInfo userActionInfo, final String answerToSecurityQuestion)
            throws IOException, UserActionNotFoundException, AccessDeniedException, SessionExpiredException, SecurityQuestionFailedException, UserActionNotFinishedException;
    /**
     * Chooses the delivery route through ETanSendOption and returns nothing.
     */
    void requestSendTan(final UserActionInfo userActionInfo, final ETanSendOption tanSendOption)
            throws IOException, UserActionNotFoundException, AccessDeniedException, SessionExpiredException;
}
