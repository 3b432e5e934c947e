/*
 * Converts the generated REST model objects of the identification API into SDK domain and internal
 * objects, and converts captured self-ident data back into request parameters. Most converters
 * reject a null response with AssertNotNullArgumentException, map enums either by their string
 * value through valueOf or through explicit switches, and assemble the target object from nested
 * parts. createUserActionStatusFrom and convertListOfLegalTerm are shared helpers that several
 * converters call. The only state is two handler references set by the register methods. The
 * self-ident converters forward session tokens to the session token handler, so that handler must
 * be registered before those calls for any token to reach it.
 */
package de.evvono.mobile_app.sdk.internal.impl;

import android.util.Base64;

import de.evvono.mobile_app.sdk.AssertNotNullArgumentException;
import de.evvono.mobile_app.sdk.domain.EIdentPrecheckState;
import de.evvono.mobile_app.sdk.domain.EUserActionIdentState;
import de.evvono.mobile_app.sdk.domain.EUserActionQesState;
import de.evvono.mobile_app.sdk.domain.EUserActionTanState;
import de.evvono.mobile_app.sdk.domain.EUserActionType;
import de.evvono.mobile_app.sdk.domain.GetUserActionStatusResult;
import de.evvono.mobile_app.sdk.domain.NamedLink;
import de.evvono.mobile_app.sdk.domain.TestMode;
import de.evvono.mobile_app.sdk.domain.UserActionConfiguration;
import de.evvono.mobile_app.sdk.domain.UserActionStatus;
import de.evvono.mobile_app.sdk.domain.VerifyActionIdResult;
import de.evvono.mobile_app.sdk.internal.AppointmentSlot;
import de.evvono.mobile_app.sdk.internal.DocumentRequestSendSessionTanResult;
import de.evvono.mobile_app.sdk.internal.DocumentRequestSendSigningTanResult;
import de.evvono.mobile_app.sdk.internal.DocumentResult;
import de.evvono.mobile_app.sdk.internal.EDownloadPolicy;
import de.evvono.mobile_app.sdk.internal.EFirstIdentTanMode;
import de.evvono.mobile_app.sdk.internal.EImageType;
import de.evvono.mobile_app.sdk.internal.ESelfIdentCurrentStep;
import de.evvono.mobile_app.sdk.internal.ESelfIdentStatus;
import de.evvono.mobile_app.sdk.internal.ETanSendOption;
import de.evvono.mobile_app.sdk.internal.EndUserDialog;
import de.evvono.mobile_app.sdk.internal.IHandleDownloadToken;
import de.evvono.mobile_app.sdk.internal.IHandleSessionToken;
import de.evvono.mobile_app.sdk.internal.IWebIdMobileAppApiToSdkDomainConverter;
import de.evvono.mobile_app.sdk.internal.LegalTerm;
import de.evvono.mobile_app.sdk.internal.PdfDocument;
import de.evvono.mobile_app.sdk.internal.SelfIdentIdDoc;
import de.evvono.mobile_app.sdk.internal.SelfIdentImage;
import de.evvono.mobile_app.sdk.internal.SelfIdentStatus;
import de.evvono.mobile_app.sdk.internal.SelfIdentStepResult;
import de.evvono.mobile_app.sdk.internal.SignedDocumentResult;
import de.evvono.mobile_app.sdk.internal.UserActionInternalConfiguration;
import de.evvono.mobile_app.sdk.internal.generated.model.AppointmentInfo;
import de.evvono.mobile_app.sdk.internal.generated.model.DocumentSigningConfiguration;
import de.evvono.mobile_app.sdk.internal.generated.model.ECheck;
import de.evvono.mobile_app.sdk.internal.generated.model.GetUserActionDocumentResult;
import de.evvono.mobile_app.sdk.internal.generated.model.GetUserActionInternalConfigurationResult;
import de.evvono.mobile_app.sdk.internal.generated.model.GetUserActionResult;
import de.evvono.mobile_app.sdk.internal.generated.model.GetUserActionTermsResult;
import de.evvono.mobile_app.sdk.internal.generated.model.IdDocument;
import de.evvono.mobile_app.sdk.internal.generated.model.IdDocumentValidity;
import de.evvono.mobile_app.sdk.internal.generated.model.IdentScanInfo;
import de.evvono.mobile_app.sdk.internal.generated.model.InternalConfiguration;
import de.evvono.mobile_app.sdk.internal.generated.model.JointUserAction;
import de.evvono.mobile_app.sdk.internal.generated.model.JointUserActionUser;
import de.evvono.mobile_app.sdk.internal.generated.model.LegalTerms;
import de.evvono.mobile_app.sdk.internal.generated.model.ModelConfiguration;
import de.evvono.mobile_app.sdk.internal.generated.model.PostUserActionDocumentRequestSendSessionTanResult;
import de.evvono.mobile_app.sdk.internal.generated.model.PostUserActionDocumentRequestSendSigningTanResult;
import de.evvono.mobile_app.sdk.internal.generated.model.PostUserActionSignedDocumentResult;
import de.evvono.mobile_app.sdk.internal.generated.model.PutSelfIdentPassStepParams;
import de.evvono.mobile_app.sdk.internal.generated.model.PutSelfIdentPortraitStepParams;
import de.evvono.mobile_app.sdk.internal.generated.model.SelfIdentUser;
import de.evvono.mobile_app.sdk.internal.generated.model.TanSendOption;
import de.evvono.mobile_app.sdk.internal.generated.model.UserActionInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.threeten.bp.OffsetDateTime;

/**
 * This class is used to convert the data structures used by the API to the domain objects used by the SDK and back. It implements the
 * interface {@link IWebIdMobileAppApiToSdkDomainConverter}.
 *
 */
public final class WebIdMobileAppApiToSdkDomainConverter implements IWebIdMobileAppApiToSdkDomainConverter {

    private static final String TAG = "converter:i";

    /**
     * Reference to a handler, which receives updated session tokens
     */
    private IHandleSessionToken handleSessionToken = null;

    /**
     * Reference to a handler for download tokens
     */
    private IHandleDownloadToken handleDownloadToken = null;

    /**
     * Replaces any earlier handler. Passing null makes later token updates no-ops, because
     * updateSessionToken checks for null before forwarding.
     */
    @Override
    public void registerSessionTokenHandler(IHandleSessionToken sessionTokenHandler) {
        this.handleSessionToken = sessionTokenHandler;
    }

    @Override
    public void registerDownloadTokenHandler(IHandleDownloadToken downloadTokenHandler) {
        // Only stores the reference and replaces any earlier handler; no converter here reads it.
        this.handleDownloadToken = downloadTokenHandler;
    }

    /**
     * Only apiResponse is checked for null. Its user action info and configuration are
     * dereferenced directly, so both must be present. startLink is handed unchanged to the domain
     * UserActionInfo.
     */
    @Override
    public VerifyActionIdResult createVerifyActionIdResultFrom(URI startLink, GetUserActionResult apiResponse) {

        if (apiResponse == null) {
            throw new AssertNotNullArgumentException("apiResponse");
        }

        UserActionInfo apiUserActionInfo = apiResponse.getUserActionInfo();
        ModelConfiguration modelConfiguration = apiResponse.getConfiguration();

        // The nested status goes through the shared status converter, so its rules apply here too:
        // a required entry link, optional continue links and a local timestamp.
        de.evvono.mobile_app.sdk.domain.UserActionStatus userActionStatus = this.createUserActionStatusFrom(apiUserActionInfo.getUserActionStatus());
        // Maps by the API enum's string value, so each domain constant name must equal an API
        // value exactly. An unknown value throws IllegalArgumentException from valueOf.
        de.evvono.mobile_app.sdk.domain.EUserActionType userActionType = EUserActionType.valueOf(apiUserActionInfo.getUserActionType().getValue());

        de.evvono.mobile_app.sdk.domain.UserActionInfo userActionInfoObj = new de.evvono.mobile_app.sdk.domain.UserActionInfo(
                apiUserActionInfo.getActionId(),
                apiUserActionInfo.getCustomerNo(),
                apiUserActionInfo.getExpirationDate(),
                userActionType,
                userActionStatus, startLink);



        // Test mode is optional. Without it, the configuration is built with a null TestMode
        // rather than an empty one.
        TestMode testModeObj = null;

        if (modelConfiguration.getTestMode() != null) {
            testModeObj = new TestMode(modelConfiguration.getTestMode().getTanToSkipSuccessfulIdentCall(),modelConfiguration.getTestMode().getTanToSkipUnsuccessfulIdentCall());
        }

        UserActionConfiguration userActionConfigurationObj = new UserActionConfiguration(testModeObj);

        return new VerifyActionIdResult(userActionInfoObj,userActionConfigurationObj);
    }

    /**
     * The internal configuration block, its first-ident TAN mode and its appointment info are
     * dereferenced unconditionally, so all three must be present. The eCheck, identScanInfo and
     * hint parts are optional and become null when absent.
     */
    @Override
    public UserActionInternalConfiguration createUserActionInternalConfigurationFrom(
            GetUserActionInternalConfigurationResult apiResponse) {
        if (apiResponse == null) {
            throw new AssertNotNullArgumentException("apiResponse");
        }

        ECheck apiECheck = apiResponse.getInternalConfiguration().getEcheck();
        InternalConfiguration.FirstIdentTanModeEnum apiFirstIdentTanMode = apiResponse.getInternalConfiguration().getFirstIdentTanMode();
        Boolean apiWaitUntilConfirmedByAgent = apiResponse.getInternalConfiguration().getWaitUntilConfirmedByAgent();
        // Starts empty and stays empty when the response has no eCheck block. Each option name is
        // an ETanSendOption constant.
        Set<ETanSendOption> idCheckAvailableTanSendOption = EnumSet.noneOf(ETanSendOption.class);
        IdentScanInfo identScanInfo = apiResponse.getInternalConfiguration().getIdentScanInfo();

        if(apiECheck != null){
            // Each API option is mapped by its string value. An unknown value throws
            // IllegalArgumentException, and a null options list would fail in the loop.
            for (TanSendOption tanSendOption : apiECheck.getAvailableTanSendOptions()) {
                idCheckAvailableTanSendOption.add(ETanSendOption.valueOf(tanSendOption.getValue()));
            }

            // A channel is kept only when its masked destination exists. For example, options SMS
            // and EMAIL with an email mask but no mobile mask leave only EMAIL in the set.
            if (idCheckAvailableTanSendOption.contains(ETanSendOption.SMS) &&
                    apiECheck.getMobileNumberMasked() == null) {
                idCheckAvailableTanSendOption.remove(ETanSendOption.SMS);
            }

            if (idCheckAvailableTanSendOption.contains(ETanSendOption.EMAIL) &&
                    apiECheck.getEmailAddressMasked() == null) {
                idCheckAvailableTanSendOption.remove(ETanSendOption.EMAIL);
            }
        }

        // Built only when the API sent an eCheck. It receives the filtered option set together
        // with the masked addresses, which may be null.
        de.evvono.mobile_app.sdk.internal.ECheck eCheck = null;
        if (apiECheck != null) {
            eCheck = new de.evvono.mobile_app.sdk.internal.ECheck(idCheckAvailableTanSendOption, apiECheck.getEmailAddressMasked(), apiECheck.getMobileNumberMasked());
        }

        // Required. This is a string-value mapping like the others, so a value the domain enum
        // lacks throws IllegalArgumentException.
        EFirstIdentTanMode firstIdentTanMode = EFirstIdentTanMode.valueOf(apiFirstIdentTanMode.getValue());

        de.evvono.mobile_app.sdk.internal.IdentScanInfo identScanInfoObj = null;
        if (identScanInfo != null) {
            identScanInfoObj = new de.evvono.mobile_app.sdk.internal.IdentScanInfo(identScanInfo.getIdentScanLicense(), identScanInfo.getAutoIdentEnabled());
        }

        de.evvono.mobile_app.sdk.internal.AppointmentInfo appointmentInfoObj;
        AppointmentInfo apiAppointmentInfo = apiResponse.getInternalConfiguration().getAppointmentInfo();
        // Both waiting time thresholds are copied as they are. No conversion or defaulting happens
        // here.
        appointmentInfoObj = new de.evvono.mobile_app.sdk.internal.AppointmentInfo(apiAppointmentInfo.getActualWaitingTimeThreshold(), apiAppointmentInfo.getAverageWaitingTimeThreshold());

        EndUserDialog endUserDialogObj = null;
        // The hint is optional. When present, its localized title and message become an
        // EndUserDialog, otherwise the dialog stays null.
        if (apiResponse.getInternalConfiguration().getHint() != null) {
            endUserDialogObj = new EndUserDialog(apiResponse.getInternalConfiguration().getHint().getLocalizedTitle(), apiResponse.getInternalConfiguration().getHint().getLocalizedMessage());
        }

        // The digital signing flag and the agent-confirmation flag are passed through as boxed
        // values, so they may be null if the API omitted them.
        return new UserActionInternalConfiguration(eCheck, firstIdentTanMode, apiWaitUntilConfirmedByAgent, identScanInfoObj, apiResponse.getInternalConfiguration().getDigitalSigningEnabled(), appointmentInfoObj, endUserDialogObj);
    }

    /**
     * A null input returns null instead of throwing. This lets createUserActionStatusFrom pass a
     * status that has no video call info.
     */
    @Override
    public de.evvono.mobile_app.sdk.domain.VideoCallInfo createVideoCallInfoFrom(de.evvono.mobile_app.sdk.internal.generated.model.VideoCallInfo apiVideoCallInfo) {
        if (apiVideoCallInfo == null){
            return null;
        }
        OffsetDateTime expirationDate = apiVideoCallInfo.getExpirationDate();
        OffsetDateTime nextCallcenterOpening = apiVideoCallInfo.getNextCallcenterOpening();

        // Only these two keys are copied, and any other custom parameters are dropped. A missing
        // key still appears in the new map with a null value. The source map itself must be
        // non-null.
        Map<String, String> customParameters = new HashMap<>();
        customParameters.put("ahoyApiUrl", apiVideoCallInfo.getCustomParameters().get("ahoyApiUrl"));
        customParameters.put("ahoyApiKey", apiVideoCallInfo.getCustomParameters().get("ahoyApiKey"));

        return new de.evvono.mobile_app.sdk.domain.VideoCallInfo(apiVideoCallInfo.getCallAddress(), expirationDate, nextCallcenterOpening,customParameters);
    }

    /**
     * A thin wrapper that checks the response for null and delegates the nested status to
     * createUserActionStatusFrom.
     */
    @Override
    public GetUserActionStatusResult createGetUserActionStatusResultFrom(de.evvono.mobile_app.sdk.internal.generated.model.GetUserActionStatusResult apiResponse) {

        if (apiResponse == null) {
            throw new AssertNotNullArgumentException("apiResponse");
        }

        return new GetUserActionStatusResult(
                this.createUserActionStatusFrom(apiResponse.getUserActionStatus())
                );
    }



    /**
     * The shared status converter, called by the verify, status, document, signing-TAN,
     * session-TAN and signed-document converters. It has no null check of its own, so a null
     * status throws NullPointerException in the first getter.
     */
    public de.evvono.mobile_app.sdk.domain.UserActionStatus createUserActionStatusFrom(de.evvono.mobile_app.sdk.internal.generated.model.UserActionStatus apiUserActionStatus) {

        NamedLink continueLinkObj = null;
        // The continue link is optional. A malformed URI is rethrown as IllegalArgumentException
        // with a message naming the field, because URI.create reports bad syntax as
        // IllegalArgumentException.
        if(apiUserActionStatus.getIdentPostProcessContinueLink()!=null) {
            URI uri;
            try {
                uri = URI.create(apiUserActionStatus.getIdentPostProcessContinueLink());
            } catch (IllegalArgumentException e) {
                throw new IllegalArgumentException("identPostProcessContinueLink URI not valid", e);
            }
            // API status links carry no label, so a fixed "No label" and a null placeholder are
            // used.
            continueLinkObj = new NamedLink(uri, "No label", null);
        }

        NamedLink continueQesLinkObj = null;
        // Same handling as the ident continue link, but for the QES post-process link, with its
        // own field name in the error message.
        if(apiUserActionStatus.getQesPostProcessContinueLink()!=null) {
            URI uri;
            try {
                uri = URI.create(apiUserActionStatus.getQesPostProcessContinueLink());
            } catch (IllegalArgumentException e) {
                throw new IllegalArgumentException("qesPostProcessContinueLink URI not valid", e);
            }
            continueQesLinkObj = new NamedLink(uri, "No label", null);
        }

        // The entry link is required. A null value makes URI.create throw NullPointerException,
        // and a malformed one throws IllegalArgumentException without naming the field.
        NamedLink webidEntryLink = new NamedLink(URI.create(apiUserActionStatus.getWebidEntryLink()), "No label", null);



        // The timestamp is the device time at conversion, not a time from the server. Ident, QES
        // and ident-TAN states are required value-name mappings. The precheck state and the QES
        // signing TAN state become null when absent.
        return new de.evvono.mobile_app.sdk.domain.UserActionStatus(
                OffsetDateTime.now(),
                EUserActionIdentState.valueOf(apiUserActionStatus.getIdentState().getValue()),
                apiUserActionStatus.getMismatch(),
                EUserActionQesState.valueOf(apiUserActionStatus.getQesState().getValue()),
                EUserActionTanState.valueOf(apiUserActionStatus.getIdentTanState().getValue()),
                continueLinkObj,
                createVideoCallInfoFrom(apiUserActionStatus.getVideoCallInfo()),
                webidEntryLink, apiUserActionStatus.getIdentTriesLeft(),
                apiUserActionStatus.getIdentPrecheckState() != null ? EIdentPrecheckState.valueOf(apiUserActionStatus.getIdentPrecheckState().getValue()) : null,
                continueQesLinkObj,
                apiUserActionStatus.getQesSigningTanState() != null ? EUserActionTanState.valueOf(apiUserActionStatus.getQesSigningTanState().getValue()) : null);
    }

    /**
     * Checks the response for null and delegates to the shared legal-term converter. The terms
     * list inside the response must be non-null.
     */
    @Override
    public List<LegalTerm> createListOfLegalTermFrom(GetUserActionTermsResult apiResponse) {
        if (apiResponse == null) {
            throw new AssertNotNullArgumentException("apiResponse");
        }

        return convertListOfLegalTerm(apiResponse.getLegalTerms());
    }

    /**
     * Shared by the terms and document converters. The input list must be non-null. An empty list
     * yields an empty result, and order is kept one-to-one.
     */
    private List<LegalTerm> convertListOfLegalTerm(  List<de.evvono.mobile_app.sdk.internal.generated.model.LegalTerm> legalTerms){
        List<LegalTerm> convertedLegalTerms = new ArrayList<>();
        for (de.evvono.mobile_app.sdk.internal.generated.model.LegalTerm legalTerm : legalTerms) {

            de.evvono.mobile_app.sdk.internal.generated.model.NamedLink apiLink = legalTerm.getLink();
            NamedLink link = null;
            // The single link is optional. Unlike the status links, it keeps the API label and
            // placeholder.
            if (apiLink != null){
                try {
                    URI uri = new URI(legalTerm.getLink().getUrl());
                    link = new NamedLink(uri, legalTerm.getLink().getLabel(),legalTerm.getLink().getPlaceholder());
                } catch (URISyntaxException e) {
                    throw new IllegalArgumentException(e.getMessage(), e);
                }
            }

            // An absent list stays null rather than becoming an empty list, so callers can tell no
            // links apart from zero links.
            List<NamedLink> links = null;
            List<de.evvono.mobile_app.sdk.internal.generated.model.NamedLink> apiLinks = legalTerm.getLinks();
            if (apiLinks != null){
                links = new ArrayList<>();
                for (de.evvono.mobile_app.sdk.internal.generated.model.NamedLink theLink : apiLinks) {
                    try {
                        URI uri = new URI(theLink.getUrl());
                        links.add(new NamedLink(uri, theLink.getLabel(),theLink.getPlaceholder()));
                    } catch (URISyntaxException e) {
                        throw new IllegalArgumentException(e.getMessage(), e);
                    }
                }
            }

            // The constructor order is identifier, mandatory flag, localized text, single link,
            // link list and the preselected flag.
            LegalTerm legalTermObj = new LegalTerm(
                    legalTerm.getIdentifier(),
                    legalTerm.getMandatory(),
                    legalTerm.getTextLocalized(),
                    link,
                    links,
                    legalTerm.getSelected()
            );
            convertedLegalTerms.add(legalTermObj);
        }
        return convertedLegalTerms;
    }



    /**
     * Converts in the reverse direction, from captured domain data to the pass-step request. User,
     * ID document, validity and image list must all be non-null, and the document type must be
     * set.
     */
    @Override
    public PutSelfIdentPassStepParams createPutSelfIdentPassStepParamsFrom(SelfIdentIdDoc precheckResultDomainObj) throws FileNotFoundException {

       if (precheckResultDomainObj == null) {
            throw new AssertNotNullArgumentException("precheckResultDomainObj");
        }


        // Sex is optional. When present, it is mapped through fromValue on the shared string
        // value, and otherwise it is left null in the request.
        SelfIdentUser.SexEnum sex = null;
        if (precheckResultDomainObj.getUser().getSex() != null){
            sex = SelfIdentUser.SexEnum.fromValue(precheckResultDomainObj.getUser().getSex().getValue());
        }

        // The fluent setters copy each user field one-to-one, including the MRZ name variants. No
        // trimming or validation happens here.
        SelfIdentUser user  = new  SelfIdentUser()
                .address(precheckResultDomainObj.getUser().getAddress())
                .city(precheckResultDomainObj.getUser().getCity())
                .dateOfBirth(precheckResultDomainObj.getUser().getDateOfBirth())
                .firstName(precheckResultDomainObj.getUser().getFirstName())
                .lastName(precheckResultDomainObj.getUser().getLastName())
                .nationality(precheckResultDomainObj.getUser().getNationality())
                .sex(sex)
                .street(precheckResultDomainObj.getUser().getStreet())
                .streetNo(precheckResultDomainObj.getUser().getStreetNo())
                .title(precheckResultDomainObj.getUser().getTitle())
                .zip(precheckResultDomainObj.getUser().getZip())
                .firstNameMrz(precheckResultDomainObj.getUser().getFirstNameMrz())
                .lastNameMrz(precheckResultDomainObj.getUser().getLastNameMrz());

        // Unlike sex, docType is dereferenced without a null check, so a document without a type
        // throws NullPointerException.
        IdDocument idDocument = new IdDocument()
                .authority(precheckResultDomainObj.getIdDocument().getAuthority())
                .dateOfIssue(precheckResultDomainObj.getIdDocument().getDateOfIssue())
                .dateOfExpiry(precheckResultDomainObj.getIdDocument().getDateOfExpiry())
                .idNumber(precheckResultDomainObj.getIdDocument().getIdNumber())
                .mrz(precheckResultDomainObj.getIdDocument().getMrz())
                .nameAtBirth(precheckResultDomainObj.getIdDocument().getNameAtBirth())
                .placeOfBirth(precheckResultDomainObj.getIdDocument().getPlaceOfBirth())
                .issuingCountryCode(precheckResultDomainObj.getIdDocument().getIssuingCountryCode())
                .docName(precheckResultDomainObj.getIdDocument().getDocName())
                .docId(precheckResultDomainObj.getIdDocument().getDocId())
                .docCount(precheckResultDomainObj.getIdDocument().getDocCount())
                .docType(IdDocument.DocTypeEnum.fromValue(precheckResultDomainObj.getIdDocument().getDocType().getValue()));


        // The validity flags are copied unchanged. This converter computes no validity of its own.
        IdDocumentValidity idDocumentValidity = new IdDocumentValidity()
                .dateOfBirthValid(precheckResultDomainObj.getIdDocumentValidity().getDateOfBirthValid())
                .dateOfExpiryValid(precheckResultDomainObj.getIdDocumentValidity().getDateOfExpiryValid())
                .lastNameValid(precheckResultDomainObj.getIdDocumentValidity().getLastNameValid())
                .mrzValid(precheckResultDomainObj.getIdDocumentValidity().getMrzValid())
                .valid(precheckResultDomainObj.getIdDocumentValidity().getValid())
                .documentNumberValid(precheckResultDomainObj.getIdDocumentValidity().getDocumentNumberValid());


        List<de.evvono.mobile_app.sdk.internal.SelfIdentImage> selfIdentImages = precheckResultDomainObj.getImages();
        List<de.evvono.mobile_app.sdk.internal.generated.model.SelfIdentImage> selfIdentImagesAPI = new ArrayList<>();

        // Indexes run in step with the input, so add(i, …) on a list that already holds i entries
        // appends. Image order in the request therefore matches the capture order.
        for (int i = 0; i < selfIdentImages.size(); i++) {

            EImageType imageType = selfIdentImages.get(i).getImageType();
            File file = selfIdentImages.get(i).getFile();


                byte[] fileContent;
                // Any IOException while reading the file, not only a missing file, is reported as
                // FileNotFoundException with a fixed message. That matches the method's declared
                // checked exception.
                try {
                    fileContent = WebIdFileHelper.convertFileToByteArray(file);
                }catch (IOException ioe) {
                    throw new FileNotFoundException("Base 64 conversion failed");

            }

            de.evvono.mobile_app.sdk.internal.generated.model.SelfIdentImage imageAPI = new de.evvono.mobile_app.sdk.internal.generated.model.SelfIdentImage();
            imageAPI.setMimeType(selfIdentImages.get(i).getMimeType());
            // The image type is mapped by string value, so each EImageType value must name a
            // constant of the API enum.
            imageAPI.setImageType(de.evvono.mobile_app.sdk.internal.generated.model.SelfIdentImage.ImageTypeEnum.valueOf(imageType.getValue()));
            // Android Base64.DEFAULT inserts line breaks into the encoded text. The whole file is
            // held in memory as a byte array before encoding.
            imageAPI.setContentAsBase64(Base64.encodeToString(fileContent,Base64.DEFAULT));
            selfIdentImagesAPI.add(i,imageAPI);

        }

        return new PutSelfIdentPassStepParams()
                .user(user)
                .idDocument(idDocument)
                .idDocumentValidity(idDocumentValidity)
                .images(selfIdentImagesAPI);
    }

    /**
     * Uses the same image-to-Base64 conversion as the pass step but sends no user or document
     * data. The list is not null-checked, and an empty list yields a request with an empty image
     * list.
     */
    @Override
    public PutSelfIdentPortraitStepParams createPutSelfIdentPortraitStepParamsFrom(List<SelfIdentImage> precheckResultImageListDomainObj) throws FileNotFoundException {

        List<de.evvono.mobile_app.sdk.internal.generated.model.SelfIdentImage> selfIdentImagesAPI = new ArrayList<>();

        for (int i = 0; i < precheckResultImageListDomainObj.size(); i++) {

            EImageType imageType = precheckResultImageListDomainObj.get(i).getImageType();
            File file = precheckResultImageListDomainObj.get(i).getFile();


            byte[] fileContent;
            try {
                fileContent = WebIdFileHelper.convertFileToByteArray(file);
            }catch (IOException ioe) {
                // Read failures are reported as FileNotFoundException with the same fixed message
                // as in the pass step.
                throw new FileNotFoundException("Base 64 conversion failed");

            }

            de.evvono.mobile_app.sdk.internal.generated.model.SelfIdentImage imageAPI = new de.evvono.mobile_app.sdk.internal.generated.model.SelfIdentImage();
            imageAPI.setMimeType(precheckResultImageListDomainObj.get(i).getMimeType());
            imageAPI.setImageType(de.evvono.mobile_app.sdk.internal.generated.model.SelfIdentImage.ImageTypeEnum.valueOf(imageType.getValue()));
            imageAPI.setContentAsBase64(Base64.encodeToString(fileContent,Base64.DEFAULT));
            // Appends in input order, the same as the pass-step loop.
            selfIdentImagesAPI.add(i,imageAPI);

        }

        return new PutSelfIdentPortraitStepParams()
                .images(selfIdentImagesAPI);
    }

    /**
     * Each API appointment becomes an AppointmentSlot holding only its time, in the same order.
     * The slot list must be non-null, and an empty list yields an empty result.
     */
    @Override
    public de.evvono.mobile_app.sdk.internal.GetUserActionAppointmentSlotsResult createUserActionAppointmentSlotsResultFrom(
            de.evvono.mobile_app.sdk.internal.generated.model.GetUserActionAppointmentSlotsResult apiResponse) {

        if (apiResponse == null) {
            throw new AssertNotNullArgumentException("apiResponse");
        }

        List<AppointmentSlot> convertedAppointmentSlots = new ArrayList<>();
        for (de.evvono.mobile_app.sdk.internal.generated.model.Appointment appointmentSlot : apiResponse.getAppointmentSlots()) {
            convertedAppointmentSlots.add(new AppointmentSlot(appointmentSlot.getTime()));
        }

        return new de.evvono.mobile_app.sdk.internal.GetUserActionAppointmentSlotsResult(convertedAppointmentSlots);
    }

    @Override
    public SelfIdentStepResult createSelfIdentStepResultFrom(
            de.evvono.mobile_app.sdk.internal.generated.model.SelfIdentStepResult apiResponse) {

        if (apiResponse == null) {
            throw new AssertNotNullArgumentException("apiResponse");
        }

        // ERROR is the default, so any API status without a case below, reaching the empty default
        // branch, maps to ERROR instead of throwing.
        ESelfIdentStatus statusEnum = ESelfIdentStatus.ERROR;
        switch (apiResponse.getStatus()) {
            case VALID: statusEnum = ESelfIdentStatus.VALID;break;
            case INVALID_RECOGNITION: statusEnum = ESelfIdentStatus.INVALID_RECOGNITION;break;
            case INVALID_SELF_IDENT: statusEnum = ESelfIdentStatus.INVALID_SELF_IDENT;break;
            case DOCUMENT_EXPIRED: statusEnum = ESelfIdentStatus.DOCUMENT_EXPIRED;break;
            case PAGE_MISSING: statusEnum = ESelfIdentStatus.PAGE_MISSING;break;
            case PORTRAIT_MISSING: statusEnum = ESelfIdentStatus.PORTRAIT_MISSING;break;
            case ERROR: statusEnum = ESelfIdentStatus.ERROR;break;
            case FATAL_ERROR: statusEnum = ESelfIdentStatus.FATAL_ERROR;break;
            case USER_ACTION_EXPIRED: statusEnum = ESelfIdentStatus.USER_ACTION_EXPIRED;break;
            default: break;
        }

        // The current step stays null when the API omits it or sends a value without a case. For
        // example, a missing step yields a result whose step is null.
        ESelfIdentCurrentStep currentStepEnum = null;
        if (apiResponse.getCurrentStep() != null){
            switch (apiResponse.getCurrentStep()) {
                case PASS: currentStepEnum = ESelfIdentCurrentStep.PASS;break;
                case PORTRAIT: currentStepEnum = ESelfIdentCurrentStep.PORTRAIT;break;
                case FINISHED: currentStepEnum = ESelfIdentCurrentStep.FINISHED;break;
                case VIDEO_IDENT: currentStepEnum = ESelfIdentCurrentStep.VIDEO_IDENT;break;
                default: break;
            }
        }
        // A QES session token is forwarded only when the response carries one, so an earlier token
        // in the handler is not cleared by a response without a token.
        String sessionToken = apiResponse.getQesSessionToken();
        if (sessionToken != null) {
            updateSessionToken(sessionToken);
        }

        // Retry permission, success flag and message are passed through unchanged as the API sent
        // them.
        return new SelfIdentStepResult(statusEnum,
                currentStepEnum,
                apiResponse.getRetryAllowed(),
                apiResponse.getSuccess(),
                apiResponse.getMessage());
    }

    /**
     * Uses the same status and step mapping as the step result, with ERROR as the default status.
     * The argument is not null-checked.
     */
    @Override
    public SelfIdentStatus createSelfIdentStatusFrom(
            de.evvono.mobile_app.sdk.internal.generated.model.SelfIdentStatus intSelfIdentStatus) {

        ESelfIdentStatus statusEnum = ESelfIdentStatus.ERROR;
        switch (intSelfIdentStatus.getStatus()) {
            case VALID: statusEnum = ESelfIdentStatus.VALID;break;
            case INVALID_RECOGNITION: statusEnum = ESelfIdentStatus.INVALID_RECOGNITION;break;
            case INVALID_SELF_IDENT: statusEnum = ESelfIdentStatus.INVALID_SELF_IDENT;break;
            case DOCUMENT_EXPIRED: statusEnum = ESelfIdentStatus.DOCUMENT_EXPIRED;break;
            case PAGE_MISSING: statusEnum = ESelfIdentStatus.PAGE_MISSING;break;
            case PORTRAIT_MISSING: statusEnum = ESelfIdentStatus.PORTRAIT_MISSING;break;
            case ERROR: statusEnum = ESelfIdentStatus.ERROR;break;
            case FATAL_ERROR: statusEnum = ESelfIdentStatus.FATAL_ERROR;break;
            case USER_ACTION_EXPIRED: statusEnum = ESelfIdentStatus.USER_ACTION_EXPIRED;break;
            default: break;
        }

        ESelfIdentCurrentStep currentStepEnum = null;
        if (intSelfIdentStatus.getCurrentStep() != null){
            switch (intSelfIdentStatus.getCurrentStep()) {
                case PASS: currentStepEnum = ESelfIdentCurrentStep.PASS;break;
                case PORTRAIT: currentStepEnum = ESelfIdentCurrentStep.PORTRAIT;break;
                case FINISHED: currentStepEnum = ESelfIdentCurrentStep.FINISHED;break;
                case VIDEO_IDENT: currentStepEnum = ESelfIdentCurrentStep.VIDEO_IDENT;break;
                default: break;
            }
        }

        // Unlike the step result, the token is forwarded unconditionally, so a response without a
        // token sends null to a registered handler.
        updateSessionToken(intSelfIdentStatus.getSessionToken());

        // The liveness-detection, extract-portrait and rescan flags are copied as they are, after
        // success and message.
        return new SelfIdentStatus(statusEnum, currentStepEnum, intSelfIdentStatus.getSuccess(), intSelfIdentStatus.getMessage(),
                intSelfIdentStatus.getLivenessDetectionEnabled(),
                intSelfIdentStatus.getExtractPortraitFromPass(),
                intSelfIdentStatus.getRescanOfIdDocumentAllowed());
    }

    /**
     * The response is not null-checked. The nested status goes through the shared converter, and
     * the security code is passed through unchanged.
     */
    @Override
    public DocumentRequestSendSigningTanResult createRequestSigningTanResultFrom(
            PostUserActionDocumentRequestSendSigningTanResult apiResponse) {

        UserActionStatus userActionStatusObj = this.createUserActionStatusFrom(apiResponse.getUserActionStatus());
        return new DocumentRequestSendSigningTanResult(userActionStatusObj, apiResponse.getSecurityCode());
    }

    /**
     * Builds the document view from four required parts: the documents list, the signing
     * configuration, the user action status and the legal terms with both notice lists.
     */
    @Override
    public DocumentResult createGetUserActionDocumentResultFrom(GetUserActionDocumentResult apiResponse) {

        if (apiResponse == null) {
            throw new AssertNotNullArgumentException("apiResponse");
        }

        List<PdfDocument> documents = new ArrayList<>();

        // Document content stays Base64 text. Nothing is decoded here, and order is kept.
        for (de.evvono.mobile_app.sdk.internal.generated.model.PdfDocument document : apiResponse.getDocuments()) {
            PdfDocument pdfDocument = new PdfDocument(
                    document.getContentAsBase64(),
                    document.getFilename(),
                    document.getLabel()
            );
            documents.add(pdfDocument);
        }


        DocumentSigningConfiguration documentSigningConfiguration = apiResponse.getSigningConfiguration();
        // ALLOWED is the fallback, so a policy value without a case maps to ALLOWED. An
        // unrecognised policy therefore permits downloads.
        EDownloadPolicy downloadPolicy = EDownloadPolicy.ALLOWED;
        switch (documentSigningConfiguration.getDownloadPolicy()) {
            case ALLOWED: downloadPolicy = EDownloadPolicy.ALLOWED;break;
            case NOT_ALLOWED: downloadPolicy = EDownloadPolicy.NOT_ALLOWED;break;
            case REQUIRED: downloadPolicy = EDownloadPolicy.REQUIRED;break;
            case REQUIRED_BEFORE_LEGAL_NOTICES: downloadPolicy = EDownloadPolicy.REQUIRED_BEFORE_LEGAL_NOTICES;break;
            default: break;
        }
        UserActionStatus userActionStatus = this.createUserActionStatusFrom(apiResponse.getUserActionStatus());

        LegalTerms apiLegalTerms = apiResponse.getLegalTerms();
        // Custom notices are converted first, but the LegalTerms constructor takes standard
        // notices first. Swapping the arguments would silently swap the two lists.
        List<LegalTerm> customNotices = convertListOfLegalTerm(apiLegalTerms.getCustomNotices());
        List<LegalTerm> standardNotices = convertListOfLegalTerm(apiLegalTerms.getStandardNotices());

        de.evvono.mobile_app.sdk.internal.LegalTerms legalTerms = new de.evvono.mobile_app.sdk.internal.LegalTerms(standardNotices,customNotices);


        // The read-check flag, mapped policy, masked mobile number and resend-area delay in
        // seconds are passed in this order.
        de.evvono.mobile_app.sdk.internal.DocumentSigningConfiguration documentSigningConfigurationObj = new de.evvono.mobile_app.sdk.internal.DocumentSigningConfiguration(
                documentSigningConfiguration.getCheckWhetherUnsignedDocumentWasRead(), downloadPolicy, documentSigningConfiguration.getMobileNumberMasked(), documentSigningConfiguration.getSecondsAfterResendAreaShouldBeShown());


        return new DocumentResult(documents, legalTerms, documentSigningConfigurationObj, userActionStatus);
    }

    /**
     * The response is not null-checked. The signed documents are copied as Base64 text in order,
     * together with the converted status.
     */
    @Override
    public SignedDocumentResult createPostUserActionSignedDocumentResultFrom(PostUserActionSignedDocumentResult apiResponse) {
        UserActionStatus userActionStatus = this.createUserActionStatusFrom(apiResponse.getUserActionStatus());
        List<PdfDocument> documents = new ArrayList<>();
        for (de.evvono.mobile_app.sdk.internal.generated.model.PdfDocument postUserActionSignedDocumentResultPdfDocumentObj : apiResponse.getDocuments()) {
            PdfDocument pdfDocument = new PdfDocument(
                    postUserActionSignedDocumentResultPdfDocumentObj.getContentAsBase64(),
                    postUserActionSignedDocumentResultPdfDocumentObj.getFilename(),
                    postUserActionSignedDocumentResultPdfDocumentObj.getLabel()
            );
            documents.add(pdfDocument);
        }
        return new SignedDocumentResult(documents, userActionStatus);
    }

    /**
     * Only the nested user action status is converted. The result carries nothing else from the
     * response.
     */
    @Override
    public DocumentRequestSendSessionTanResult createRequestSendSessionTanResultFrom(PostUserActionDocumentRequestSendSessionTanResult apiResponse) {
        UserActionStatus userActionStatusObj = this.createUserActionStatusFrom(apiResponse.getUserActionStatus());
        return new DocumentRequestSendSessionTanResult(userActionStatusObj);
    }

    /**
     * A null input list yields an empty list instead of throwing. Each entry must have a user,
     * whose first and last name are copied together with the action id.
     */
    @Override
    public List<de.evvono.mobile_app.sdk.internal.JointUserAction> convertJointUserActionFrom(List<JointUserAction> apiResponseList) {
        List<de.evvono.mobile_app.sdk.internal.JointUserAction> list = new ArrayList<>();
        if (apiResponseList != null) {
            for (JointUserAction jointUserAction : apiResponseList) {
                JointUserActionUser userGenerated= jointUserAction.getUser();
                de.evvono.mobile_app.sdk.internal.JointUserActionUser user = new de.evvono.mobile_app.sdk.internal.JointUserActionUser(userGenerated.getFirstname(),userGenerated.getLastname());
                de.evvono.mobile_app.sdk.internal.JointUserAction item = new de.evvono.mobile_app.sdk.internal.JointUserAction(jointUserAction.getActionId(),user);
                list.add(item);
            }
        }

        return list;
    }

    /**
     * Does nothing when no handler is registered. Otherwise the given value, null included, is
     * passed straight to the handler's set method.
     */
    private void updateSessionToken(String sessionToken) {
        if(this.handleSessionToken!=null) {
            this.handleSessionToken.set(sessionToken);
        }
    }
}
