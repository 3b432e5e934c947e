/*
 * Declares the mapping between generated API model objects and the SDK's own types. Most methods
 * turn a server result or DTO into an SDK result. The two self-ident methods go the other way,
 * building request parameters from an ID document or image list. Where an SDK type and a generated
 * type share a simple name, the generated one is written fully qualified. Two registration methods
 * take callbacks for download and session tokens.
 */
package de.evvono.mobile_app.sdk.internal;

import de.evvono.mobile_app.sdk.domain.GetUserActionStatusResult;
import de.evvono.mobile_app.sdk.domain.VerifyActionIdResult;
import de.evvono.mobile_app.sdk.domain.VideoCallInfo;
import de.evvono.mobile_app.sdk.internal.generated.model.GetUserActionDocumentResult;
import de.evvono.mobile_app.sdk.internal.generated.model.GetUserActionInternalConfigurationResult;
import de.evvono.mobile_app.sdk.internal.generated.model.GetUserActionResult;
import de.evvono.mobile_app.sdk.internal.generated.model.GetUserActionTermsResult;
import de.evvono.mobile_app.sdk.internal.generated.model.PostUserActionDocumentRequestSendSessionTanResult;
import de.evvono.mobile_app.sdk.internal.generated.model.PostUserActionDocumentRequestSendSigningTanResult;
import de.evvono.mobile_app.sdk.internal.generated.model.PostUserActionSignedDocumentResult;
import de.evvono.mobile_app.sdk.internal.generated.model.PutSelfIdentPassStepParams;
import de.evvono.mobile_app.sdk.internal.generated.model.PutSelfIdentPortraitStepParams;

import java.io.FileNotFoundException;
import java.net.URI;
import java.util.List;

public interface IWebIdMobileAppApiToSdkDomainConverter
{
    /**
     * Converts a whole list at once, from generated JointUserAction DTOs to the SDK
     * JointUserAction of the same simple name.
     */
    List<JointUserAction> convertJointUserActionFrom(List<de.evvono.mobile_app.sdk.internal.generated.model.JointUserAction> jointUserActionDtos);
    /**
     * The only conversion that takes the API URI next to the result, so the built
     * VerifyActionIdResult can depend on which endpoint answered.
     */
    VerifyActionIdResult createVerifyActionIdResultFrom(URI apiUri, GetUserActionResult result);
    VideoCallInfo createVideoCallInfoFrom(de.evvono.mobile_app.sdk.internal.generated.model.VideoCallInfo videoCallInfoDto);
    UserActionInternalConfiguration createUserActionInternalConfigurationFrom(GetUserActionInternalConfigurationResult dto);
    GetUserActionAppointmentSlotsResult createUserActionAppointmentSlotsResultFrom(de.evvono.mobile_app.sdk.internal.generated.model.GetUserActionAppointmentSlotsResult getUserActionAppointmentSlotsResult);
    DocumentResult createGetUserActionDocumentResultFrom(GetUserActionDocumentResult result);
    DocumentRequestSendSigningTanResult createRequestSigningTanResultFrom(PostUserActionDocumentRequestSendSigningTanResult result);
    DocumentRequestSendSessionTanResult createRequestSendSessionTanResultFrom(PostUserActionDocumentRequestSendSessionTanResult result);
    SignedDocumentResult createPostUserActionSignedDocumentResultFrom(PostUserActionSignedDocumentResult result);
    /**
     * Pass-step params are built from an ID document, and portrait-step params from a list of
     * images.
     */
    PutSelfIdentPassStepParams createPutSelfIdentPassStepParamsFrom(SelfIdentIdDoc params) throws FileNotFoundException;
    /**
     * The portrait step takes only images, while the pass step takes a whole ID document; both
     * declare FileNotFoundException.
     */
    PutSelfIdentPortraitStepParams createPutSelfIdentPortraitStepParamsFrom(List<de.evvono.mobile_app.sdk.internal.SelfIdentImage> images) throws FileNotFoundException;
    GetUserActionStatusResult createGetUserActionStatusResultFrom(de.evvono.mobile_app.sdk.internal.generated.model.GetUserActionStatusResult dto);
    SelfIdentStepResult createSelfIdentStepResultFrom(de.evvono.mobile_app.sdk.internal.generated.model.SelfIdentStepResult dto);
    SelfIdentStatus createSelfIdentStatusFrom(de.evvono.mobile_app.sdk.internal.generated.model.SelfIdentStatus dto);
    /**
     * Returns a flat list of LegalTerm, unlike DocumentResult, whose LegalTerms splits standard
     * and custom notices.
     */
    List<LegalTerm	> createListOfLegalTermFrom(GetUserActionTermsResult result);

    /**
     * Both registration methods only take handlers; when tokens are passed to them is left to the
     * implementing class.
     */
    void registerDownloadTokenHandler(final IHandleDownloadToken downloadTokenHandler);
    void registerSessionTokenHandler(final IHandleSessionToken sessionTokenHandler);
}
