/*
 * Wraps a remote user-action REST service. Each method checks its arguments and builds a
 * synchronous Retrofit call carrying the identifier header, the accepted-language header and the
 * stored session token. It maps failing status codes to typed exceptions and passes a successful
 * body to the converter to get domain objects. The session and download tokens are the only
 * mutable state the methods share. Handlers registered with the converter write them, as do the
 * TAN and signing responses, and requests built later read them. A token stored by verifyTan,
 * verifySessionTan or confirmSigning therefore reaches only calls made after that method returns.
 * Video calls are delegated to the injected provider.
 */
package de.evvono.mobile_app.sdk.internal.impl;

import android.app.Activity;

import de.evvono.mobile_app.sdk.AccessDeniedException;
import de.evvono.mobile_app.sdk.AssertNotEmptyArgumentException;
import de.evvono.mobile_app.sdk.AssertNotNullArgumentException;
import de.evvono.mobile_app.sdk.AuthenticationFailedException;
import de.evvono.mobile_app.sdk.CallcenterIsClosedException;
import de.evvono.mobile_app.sdk.CertificatePinningFailedException;
import de.evvono.mobile_app.sdk.DomainConvertException;
import de.evvono.mobile_app.sdk.EndUserException;
import de.evvono.mobile_app.sdk.JointUserActionLockedException;
import de.evvono.mobile_app.sdk.LegalTermRequiredMissingException;
import de.evvono.mobile_app.sdk.SecurityQuestionFailedException;
import de.evvono.mobile_app.sdk.SessionExpiredException;
import de.evvono.mobile_app.sdk.TanDeliveryException;
import de.evvono.mobile_app.sdk.TanIllegalStateException;
import de.evvono.mobile_app.sdk.TanIncorrectException;
import de.evvono.mobile_app.sdk.UserActionNotFinishedException;
import de.evvono.mobile_app.sdk.UserActionNotFoundException;
import de.evvono.mobile_app.sdk.VideoCallInfoExpiredException;
import de.evvono.mobile_app.sdk.WebIdSdkEnvironment;
import de.evvono.mobile_app.sdk.domain.ETrackingEvent;
import de.evvono.mobile_app.sdk.domain.GetUserActionStatusResult;
import de.evvono.mobile_app.sdk.domain.UserActionInfo;
import de.evvono.mobile_app.sdk.domain.VerifyActionIdResult;
import de.evvono.mobile_app.sdk.domain.VerifyTanResult;
import de.evvono.mobile_app.sdk.domain.VideoCallInfo;
import de.evvono.mobile_app.sdk.domain.videocall.IVideoCallProviderDefault;
import de.evvono.mobile_app.sdk.domain.videocall.IVideoCallStateListener;
import de.evvono.mobile_app.sdk.impl.UserActionValidator;
import de.evvono.mobile_app.sdk.internal.AppointmentNotAvailableException;
import de.evvono.mobile_app.sdk.internal.AppointmentSlot;
import de.evvono.mobile_app.sdk.internal.DocumentConfirmSigningResult;
import de.evvono.mobile_app.sdk.internal.DocumentRequestSendSessionTanResult;
import de.evvono.mobile_app.sdk.internal.DocumentRequestSendSigningTanResult;
import de.evvono.mobile_app.sdk.internal.DocumentResult;
import de.evvono.mobile_app.sdk.internal.DocumentVerifySessionTanResult;
import de.evvono.mobile_app.sdk.internal.ETanSendOption;
import de.evvono.mobile_app.sdk.internal.EndUserDialog;
import de.evvono.mobile_app.sdk.internal.GetUserActionAppointmentSlotsResult;
import de.evvono.mobile_app.sdk.internal.IAppIdentifierProvider;
import de.evvono.mobile_app.sdk.internal.IWebIdMobileAppApiToSdkDomainConverter;
import de.evvono.mobile_app.sdk.internal.IWebIdMobileAppExceptionCreator;
import de.evvono.mobile_app.sdk.internal.IWebIdMobileAppInternalSdk;
import de.evvono.mobile_app.sdk.internal.JointUserAction;
import de.evvono.mobile_app.sdk.internal.LegalTerm;
import de.evvono.mobile_app.sdk.internal.SelfIdentIdDoc;
import de.evvono.mobile_app.sdk.internal.SelfIdentImage;
import de.evvono.mobile_app.sdk.internal.SelfIdentStatus;
import de.evvono.mobile_app.sdk.internal.SelfIdentStepResult;
import de.evvono.mobile_app.sdk.internal.SignedDocumentResult;
import de.evvono.mobile_app.sdk.internal.UserActionInternalConfiguration;
import de.evvono.mobile_app.sdk.internal.VerifyActionIdInternalResult;
import de.evvono.mobile_app.sdk.internal.generated.ApiClient;
import de.evvono.mobile_app.sdk.internal.generated.ApiClientFactory;
import de.evvono.mobile_app.sdk.internal.generated.JSON;
import de.evvono.mobile_app.sdk.internal.generated.WebIdApiClientConfiguration;
import de.evvono.mobile_app.sdk.internal.generated.WebIdApiEnvironment;
import de.evvono.mobile_app.sdk.internal.generated.api.InternalApi;
import de.evvono.mobile_app.sdk.internal.generated.api.UserActionApi;
import de.evvono.mobile_app.sdk.internal.generated.model.GetUserActionDocumentResult;
import de.evvono.mobile_app.sdk.internal.generated.model.GetUserActionInternalConfigurationResult;
import de.evvono.mobile_app.sdk.internal.generated.model.GetUserActionResult;
import de.evvono.mobile_app.sdk.internal.generated.model.GetUserActionTermsResult;
import de.evvono.mobile_app.sdk.internal.generated.model.MobileApp480ErrorResponseResult;
import de.evvono.mobile_app.sdk.internal.generated.model.PostConfirmAppointmentResult;
import de.evvono.mobile_app.sdk.internal.generated.model.PostUserActionConfirmAppointmentParams;
import de.evvono.mobile_app.sdk.internal.generated.model.PostUserActionConfirmLegalTermsParams;
import de.evvono.mobile_app.sdk.internal.generated.model.PostUserActionDocumentConfirmSigningResult;
import de.evvono.mobile_app.sdk.internal.generated.model.PostUserActionDocumentDownloadSignedWithoutSessionParams;
import de.evvono.mobile_app.sdk.internal.generated.model.PostUserActionDocumentRequestSendSessionTanResult;
import de.evvono.mobile_app.sdk.internal.generated.model.PostUserActionDocumentRequestSendSigningTanResult;
import de.evvono.mobile_app.sdk.internal.generated.model.PostUserActionDocumentVerifySessionTanParams;
import de.evvono.mobile_app.sdk.internal.generated.model.PostUserActionDocumentVerifySessionTanResult;
import de.evvono.mobile_app.sdk.internal.generated.model.PostUserActionDocumentsConfirmSigningParams;
import de.evvono.mobile_app.sdk.internal.generated.model.PostUserActionDocumentsRequestSendSessionTanParams;
import de.evvono.mobile_app.sdk.internal.generated.model.PostUserActionRequestSendTanParams;
import de.evvono.mobile_app.sdk.internal.generated.model.PostUserActionRequestSendTanResult;
import de.evvono.mobile_app.sdk.internal.generated.model.PostUserActionSignedDocumentResult;
import de.evvono.mobile_app.sdk.internal.generated.model.PostUserActionVerifyTanECheckParams;
import de.evvono.mobile_app.sdk.internal.generated.model.PostUserActionVerifyTanECheckResult;
import de.evvono.mobile_app.sdk.internal.generated.model.PostUserActionVerifyTanParams;
import de.evvono.mobile_app.sdk.internal.generated.model.PostUserActionVerifyTanResult;
import de.evvono.mobile_app.sdk.internal.generated.model.PutSelfIdentPassStepParams;
import de.evvono.mobile_app.sdk.internal.generated.model.PutSelfIdentPortraitStepParams;
import de.evvono.mobile_app.sdk.internal.generated.model.PutUserActionTrackingEventParams;
import de.evvono.mobile_app.sdk.internal.generated.model.RestApiCommon400Error;
import de.evvono.mobile_app.sdk.internal.generated.model.SecurityQuestion;
import de.evvono.mobile_app.sdk.internal.generated.model.TanSendOption;
import de.evvono.mobile_app.sdk.internal.generated.model.UserActionTrackingEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Every network method here uses Retrofit's call.execute(), which blocks the calling thread until
 * the response arrives or the transport fails. Callers must therefore invoke these methods from a
 * background thread, because Android forbids network work on the main thread. Two methods,
 * verifyActionId and getUserActionStatus, are also called internally by other methods. Their
 * exceptions then surface through the outer method unchanged.
 */
public final class WebIdMobileAppInternalSdk implements IWebIdMobileAppInternalSdk {

    /**
     * Created once in the constructor from the same ApiClient as internalApi, so both proxies
     * share one base URL, pinning setup and credential configuration.
     */
    protected final UserActionApi userActionApi;
    /**
     * Serves the internal endpoints: configuration, terms, documents, signing, self-ident and
     * appointments. The public user-action endpoints go through userActionApi instead.
     */
    protected final InternalApi internalApi;
    /**
     * Kept after construction because the header values, the base URL URI and the configuration
     * object are read from it on every request, not cached in this class.
     */
    protected final ApiClientFactory apiClientFactory;
    /**
     * Builds the exceptions for the shared status codes 400, 409, 500 and any unmapped code. Codes
     * with a specific meaning for one endpoint are turned into SDK exceptions directly in that
     * method instead.
     */
    protected final IWebIdMobileAppExceptionCreator mobileAppExceptionCreator;
    /**
     * Translates generated response models into SDK domain types and builds some request params.
     * It is also where the token handlers are registered, so conversions it performs may update
     * the tokens below.
     */
    protected IWebIdMobileAppApiToSdkDomainConverter apiToDomainConverter;
    /**
     * Receives this SDK instance in both createCall overloads. The constructor stores it without
     * checking it for null.
     */
    protected final IVideoCallProviderDefault videoCallFactory;
    /**
     * Checks the action id format locally before some requests are sent. It is used only by
     * verifyActionId, the three TAN verifications, confirmSigning and the two self-ident step
     * methods. The constructor does not check it for null, so it must be non-null before any of
     * those run.
     */
    private final UserActionValidator userActionValidator;
    /**
     * Starts as null, so requests built before any token arrives send a null session token
     * argument. It is replaced, including with null, by updateSessionToken.
     */
    private String sessionToken = null;
    /**
     * Starts as null and is only read by getSignedDocumentsWithoutSession. verifySessionTan,
     * confirmSigning and the converter's download-token handler write it.
     */
    private String downloadToken = null;


    /**
     * Checks run in a fixed order and the first failure throws before any client is built. Null
     * and empty strings are rejected with different exception types: a username of "" throws
     * AssertNotEmptyArgumentException("username"), while a null one throws
     * AssertNotNullArgumentException("username"). The video call provider and the validator are
     * stored without checks.
     */
    public WebIdMobileAppInternalSdk(WebIdSdkEnvironment webIdSdkEnvironment,
                             String username,
                             String apiKey,
                             IAppIdentifierProvider webIdAppIdentifierProvider,
                             IWebIdMobileAppExceptionCreator mobileAppExceptionCreator,
                             IWebIdMobileAppApiToSdkDomainConverter apiToDomainConverter,
                             IVideoCallProviderDefault videoCallFactory,
                             UserActionValidator userActionValidator) {

        if(webIdSdkEnvironment== null) {
            throw new AssertNotNullArgumentException("environment");
        }
        if(username== null) {
            throw new AssertNotNullArgumentException("username");
        }
        // This check must follow the null check. Reversing them would turn a null username into a
        // NullPointerException instead of the argument exception.
        if(username.isEmpty()) {
            throw new AssertNotEmptyArgumentException("username");
        }
        if(apiKey== null) {
            throw new AssertNotNullArgumentException("apiKey");
        }
        // As with the username, an empty key is caught here before any request could be sent with
        // it.
        if(apiKey.isEmpty()) {
            throw new AssertNotEmptyArgumentException("apiKey");
        }
        if(webIdAppIdentifierProvider== null) {
            throw new AssertNotNullArgumentException("webIdAppIdentifierProvider");
        }
        if(mobileAppExceptionCreator== null) {
            throw new AssertNotNullArgumentException("mobileAppExceptionCreator");
        }
        if(apiToDomainConverter== null) {
            throw new AssertNotNullArgumentException("apiToDomainConverter");
        }

        // The pinning keys from the SDK environment go into the API environment. A certificate
        // that does not match them later shows up as SSLPeerUnverifiedException from execute(),
        // which each method converts.
        WebIdApiEnvironment webIdApiEnvironment = new WebIdApiEnvironment(webIdSdkEnvironment.getUrl(), webIdSdkEnvironment.getPinningShaKeys());
        // Username, API key and app identifier provider are bundled into one configuration.
        // getConfiguration later returns that configuration from the factory.
        this.apiClientFactory = new ApiClientFactory(new WebIdApiClientConfiguration(webIdAppIdentifierProvider, webIdApiEnvironment, username, apiKey));
        this.mobileAppExceptionCreator = mobileAppExceptionCreator;
        this.apiToDomainConverter = apiToDomainConverter;
        // A single ApiClient backs both service proxies, so they cannot drift apart in
        // configuration.
        ApiClient apiClient = apiClientFactory.getApiClient();
        this.userActionApi = apiClient.createService(UserActionApi.class);
        this.internalApi = apiClient.createService(InternalApi.class);
        this.videoCallFactory = videoCallFactory;
        this.userActionValidator = userActionValidator;

        // Registration is the last step, so every field is assigned before the converter can
        // invoke these method references. After this point the converter can update the tokens
        // during any conversion it performs.
        apiToDomainConverter.registerSessionTokenHandler(this::updateSessionToken);
        apiToDomainConverter.registerDownloadTokenHandler(this::updateDownloadToken);
    }

    /**
     * Synchronized together with the getters on this instance. A request built on one thread
     * therefore sees a token written by a response handled on another. Passing null clears the
     * stored token.
     */
    private synchronized void updateSessionToken(String updatedSessionToken) {
        this.sessionToken = updatedSessionToken;
    }

    /**
     * Uses the same lock as updateSessionToken, so reads and writes of both tokens are serialized
     * against each other.
     */
    private synchronized void updateDownloadToken(String updatedDownloadToken) {
        this.downloadToken = updatedDownloadToken;
    }

    /**
     * Read afresh each time a call is built. The value sent is whatever was stored at that moment,
     * not when the calling method started.
     */
    protected synchronized String getSessionToken() {
        return this.sessionToken;
    }

    /**
     * Returns null until one of the writers has stored a token.
     */
    protected synchronized String getDownloadToken() {
        return this.downloadToken;
    }

    /**
     * Delegates to the factory on each call; this class does not cache the header value.
     */
    protected String getWebIdIdentifierHeader() {
        return this.apiClientFactory.getWebIdIdentifierHeader();
    }

    /**
     * Like the identifier header, this value is fetched from the factory for every request.
     */
    protected String getAcceptedLanguageHeader() {
        return this.apiClientFactory.getAcceptedLanguageHeader();
    }

    /**
     * Returns the configuration object the factory was built with in the constructor.
     */
    @Override
    public WebIdApiClientConfiguration getConfiguration()
    {
        return this.apiClientFactory.getApiConfig();
    }

    /**
     * Makes two requests in sequence. verifyActionId runs first, and its exceptions, including
     * local id validation, propagate before the configuration request is built. The configuration
     * GET then runs, and the two results are combined into one VerifyActionIdInternalResult.
     * Status codes are mapped as in verifyActionId, plus 480.
     */
    @Override
    public VerifyActionIdInternalResult internalVerifyActionId(String userActionActionId)
            throws IOException, AccessDeniedException, UserActionNotFoundException, EndUserException, CertificatePinningFailedException {
        VerifyActionIdResult verifyActionIdResult = this.verifyActionId(userActionActionId);
        // The session token is read only after verifyActionId has returned, so a token stored by
        // the converter during that first conversion goes out with this second request.
        Call<GetUserActionInternalConfigurationResult> call = this.internalApi.userActionsActionIdInternalConfigurationGet(userActionActionId, this.getWebIdIdentifierHeader(), this.getSessionToken(), this.getAcceptedLanguageHeader());
        try {
            Response<GetUserActionInternalConfigurationResult> response = call.execute();
            if (!response.isSuccessful()) {
                int code = response.code();
                // The branch chain tests one exact code each. 400 and 409 go through the exception
                // creator with the HTTP reason phrase. 401 and 403 become fixed exceptions, and
                // 404 carries the action id that was asked for.
                if (code == 400) {
                    throw this.mobileAppExceptionCreator.newGeneric400IllegalArgumentException(response.message());
                } else if (code == 401) {
                    // A 401 is thrown directly rather than through the exception creator, and
                    // carries no message from the response.
                    throw new AuthenticationFailedException();
                } else if (code == 403) {
                    throw new AccessDeniedException();
                } else if (code == 404) {
                    throw new UserActionNotFoundException(userActionActionId);
                } else if (code == 409) {
                    throw this.mobileAppExceptionCreator.newGeneric409IllegalStateException(response.message());
                } else if (code == 480) {
                    // The error body is a one-shot stream, so it is read into a string once before
                    // parsing.
                    String responseBody = response.errorBody().string();
                    MobileApp480ErrorResponseResult errorResult = JSON.createGson().create().fromJson(responseBody, MobileApp480ErrorResponseResult.class);
                    EndUserDialog endUserDialog = new EndUserDialog(errorResult.getHint().getLocalizedTitle(), errorResult.getHint().getLocalizedMessage());
                    throw new EndUserException(endUserDialog);
                } else if (code == 500) {
                    throw this.mobileAppExceptionCreator.newGeneric5xxIOException(response.code(), response.message());
                } else {
                    // Any code not listed above, such as 402 or 502, ends here, so a failed
                    // response never falls through to the conversion code.
                    throw this.mobileAppExceptionCreator.newGenericHttpIOException(response.code(), response.message());
                }
            } else {
                try {
                    UserActionInternalConfiguration internalConfig =
                            this.apiToDomainConverter.createUserActionInternalConfigurationFrom(response.body());
                    return new VerifyActionIdInternalResult(verifyActionIdResult, internalConfig);
                } catch (IllegalArgumentException iea) {
                    throw new DomainConvertException(iea.getMessage(), iea);
                }
            }
        } catch (SSLPeerUnverifiedException sslex) {
            throw new CertificatePinningFailedException(sslex.getLocalizedMessage());
        }
    }

    /**
     * Validates the id locally, fetches the user action and converts it. This is also the first
     * step of internalVerifyActionId.
     */
    @Override
    public VerifyActionIdResult verifyActionId(String userActionActionId)
            throws IOException, AccessDeniedException, UserActionNotFoundException, IllegalArgumentException, CertificatePinningFailedException {
        // An id the validator rejects never reaches the network, and whatever the validator throws
        // propagates as is.
        userActionValidator.validateActionId(userActionActionId);
        Call<GetUserActionResult> call = this.userActionApi.userActionsActionIdGet(userActionActionId, this.getWebIdIdentifierHeader(), this.getSessionToken(), this.getAcceptedLanguageHeader());
        try {
            Response<GetUserActionResult> response = call.execute();
            if (!response.isSuccessful()) {
                int code = response.code();
                if (code == 400) {
                    throw this.mobileAppExceptionCreator.newGeneric400IllegalArgumentException(response.message());
                } else if (code == 401) {
                    throw new AuthenticationFailedException();
                } else if (code == 403) {
                    throw new AccessDeniedException();
                } else if (code == 404) {
                    throw new UserActionNotFoundException(userActionActionId);
                } else if (code == 409) {
                    throw this.mobileAppExceptionCreator.newGeneric409IllegalStateException(response.message());
                } else if (code == 500) {
                    throw this.mobileAppExceptionCreator.newGeneric5xxIOException(response.code(), response.message());
                } else {
                    throw this.mobileAppExceptionCreator.newGenericHttpIOException(response.code(), response.message());
                }
            } else {
                try {
                    // Besides the body, the converter receives the factory's configured base URL
                    // as a URI.
                    return this.apiToDomainConverter.createVerifyActionIdResultFrom(this.apiClientFactory.getBaseUrlURI(), response.body());
                } catch (IllegalArgumentException iea) {
                    throw new DomainConvertException(iea.getMessage(), iea);
                }
            }
        } catch (SSLPeerUnverifiedException sslex) {
            throw new CertificatePinningFailedException(sslex.getLocalizedMessage());
        }
    }

    /**
     * Sends the TAN. On success it stores any new session token and then makes a second request
     * for the user action status, which becomes the result. A TAN accepted by the server can still
     * end in an exception if that status request fails. 409 maps to TanIllegalStateException and
     * 498 to TanIncorrectException.
     */
    @Override
    public VerifyTanResult verifyTan(UserActionInfo userAction, String tan) throws IOException, TanIncorrectException, TanIllegalStateException, UserActionNotFoundException, AccessDeniedException, CertificatePinningFailedException {
        // A null userAction fails with a plain IllegalArgumentException before validation or any
        // request.
        if(userAction== null) {
            throw new IllegalArgumentException("userAction cannot be null!");
        }
        userActionValidator.validateActionId(userAction.getActionId());
        // The TAN itself is not checked locally; null or empty values are sent as given and judged
        // by the server.
        PostUserActionVerifyTanParams params = new PostUserActionVerifyTanParams().tan(tan);
        // The session token read here is the one in force before this verification; the token from
        // the response is stored afterwards.
        Call<PostUserActionVerifyTanResult> call = this.userActionApi.userActionsActionIdVerifyTanPost(userAction.getActionId(), this.getWebIdIdentifierHeader(), params, this.getAcceptedLanguageHeader(), this.getSessionToken());
        try {
            Response<PostUserActionVerifyTanResult> response = call.execute();
            if (!response.isSuccessful()) {
                int code = response.code();
                if (code == 400) {
                    throw this.mobileAppExceptionCreator.newGeneric400IllegalArgumentException(response.message());
                } else if (code == 401) {
                    throw new AuthenticationFailedException();
                } else if (code == 403) {
                    throw new AccessDeniedException();
                } else if (code == 404) {
                    throw new UserActionNotFoundException(userAction.getActionId());
                } else if (code == 409) {
                    throw new TanIllegalStateException();
                } else if (code == 498) {
                    throw new TanIncorrectException();
                } else if (code == 500) {
                    throw this.mobileAppExceptionCreator.newGeneric5xxIOException(response.code(), response.message());
                } else {
                    throw this.mobileAppExceptionCreator.newGenericHttpIOException(response.code(), response.message());
                }
            } else {
                try {
                    // With no body the stored token stays as it was. A body whose session token is
                    // null replaces a stored token with null, so later calls go out without one.
                    if (response.body() != null) {
                        updateSessionToken(response.body().getQesSessionToken());
                    }
                    // The status request runs after the token update, so it already carries the
                    // session token this verification just returned.
                    var userActionStatus = this.getUserActionStatus(userAction);
                    return new VerifyTanResult(userActionStatus.getUserActionStatus());
                } catch (IllegalArgumentException iea) {
                    throw new DomainConvertException(iea.getMessage(), iea);
                }
            }
        } catch (SSLPeerUnverifiedException sslex) {
            throw new CertificatePinningFailedException(sslex.getLocalizedMessage());
        }
    }

    /**
     * Verifies a session TAN on the documents endpoint. On success it stores both the session
     * token and the contract download token, then fetches the status for the result. 409 maps to
     * TanIllegalStateException and 498 to TanIncorrectException.
     */
    @Override
    public DocumentVerifySessionTanResult verifySessionTan(UserActionInfo userAction, String tan)
            throws IOException, AccessDeniedException, TanIllegalStateException, TanIncorrectException, UserActionNotFoundException, CertificatePinningFailedException, SessionExpiredException {
        if(userAction== null) {
            throw new IllegalArgumentException("userAction cannot be null!");
        }
        userActionValidator.validateActionId(userAction.getActionId());

        // As in verifyTan, the TAN is not checked locally.
        PostUserActionDocumentVerifySessionTanParams params = new PostUserActionDocumentVerifySessionTanParams().tan(tan);
        Call<PostUserActionDocumentVerifySessionTanResult> call = this.internalApi.userActionsActionIdDocumentsVerifySessionTanPost(userAction.getActionId(), this.getWebIdIdentifierHeader(), params, this.getAcceptedLanguageHeader(), this.getSessionToken());
        try {
            Response<PostUserActionDocumentVerifySessionTanResult> response = call.execute();
            if (!response.isSuccessful()) {
                int code = response.code();
                if (code == 400) {
                    throw this.mobileAppExceptionCreator.newGeneric400IllegalArgumentException(response.message());
                } else if (code == 401) {
                    throw new AuthenticationFailedException();
                } else if (code == 403) {
                    throw new AccessDeniedException();
                } else if (code == 404) {
                    throw new UserActionNotFoundException(userAction.getActionId());
                } else if (code == 409) {
                    throw new TanIllegalStateException();
                } else if (code == 498) {
                    throw new TanIncorrectException();
                } else if (code == 500) {
                    throw this.mobileAppExceptionCreator.newGeneric5xxIOException(response.code(), response.message());
                } else {
                    throw this.mobileAppExceptionCreator.newGenericHttpIOException(response.code(), response.message());
                }
            } else {
                try {
                    if (response.body() != null) {
                        // Both tokens are overwritten together, each possibly with null. The
                        // download token stored here is the one getSignedDocumentsWithoutSession
                        // later sends.
                        updateSessionToken(response.body().getQesSessionToken());
                        updateDownloadToken(response.body().getContractDownloadToken());
                    }
                    // Runs after both token updates, so the status request uses the new session
                    // token.
                    var userActionStatus = this.getUserActionStatus(userAction);
                    return new DocumentVerifySessionTanResult(userActionStatus.getUserActionStatus());
                } catch (IllegalArgumentException iea) {
                    throw new DomainConvertException(iea.getMessage(), iea);
                }
            }
        } catch (SSLPeerUnverifiedException sslex) {
            throw new CertificatePinningFailedException(sslex.getLocalizedMessage());
        }
    }

    /**
     * Same flow as verifyTan but against the e-check endpoint, with the same 409 and 498 mapping.
     * On success only the session token is updated before the status is fetched.
     */
    @Override
    public VerifyTanResult verifyTanECheck(UserActionInfo userAction, String tan) throws IOException, TanIncorrectException, TanIllegalStateException, UserActionNotFoundException, AccessDeniedException, CertificatePinningFailedException {
        if(userAction== null) {
            throw new IllegalArgumentException("userAction cannot be null!");
        }
        userActionValidator.validateActionId(userAction.getActionId());

        // The TAN is wrapped in the e-check params type and sent unchecked.
        PostUserActionVerifyTanECheckParams params = new PostUserActionVerifyTanECheckParams().tan(tan);
        Call<PostUserActionVerifyTanECheckResult> call = this.userActionApi.userActionsActionIdVerifyTanECheckPost(userAction.getActionId(), this.getWebIdIdentifierHeader(), params, this.getAcceptedLanguageHeader(), this.getSessionToken());
        Response<PostUserActionVerifyTanECheckResult> response = call.execute();
        try {
            if (!response.isSuccessful()) {
                int code = response.code();
                if (code == 400) {
                    throw this.mobileAppExceptionCreator.newGeneric400IllegalArgumentException(response.message());
                } else if (code == 401) {
                    throw new AuthenticationFailedException();
                } else if (code == 403) {
                    throw new AccessDeniedException();
                } else if (code == 404) {
                    throw new UserActionNotFoundException(userAction.getActionId());
                } else if (code == 409) {
                    throw new TanIllegalStateException();
                } else if (code == 498) {
                    throw new TanIncorrectException();
                } else if (code == 500) {
                    throw this.mobileAppExceptionCreator.newGeneric5xxIOException(response.code(), response.message());
                } else {
                    throw this.mobileAppExceptionCreator.newGenericHttpIOException(response.code(), response.message());
                }
            } else {
                try {
                    // Same rule as verifyTan: a null body keeps the old token, while a body with a
                    // null token field clears it.
                    if (response.body() != null) {
                        updateSessionToken(response.body().getQesSessionToken());
                    }
                    // Fetching the status here adds a second round trip, and any exception it
                    // throws propagates from verifyTanECheck.
                    var userActionStatus = this.getUserActionStatus(userAction);
                    return new VerifyTanResult(userActionStatus.getUserActionStatus());
                } catch (IllegalArgumentException iea) {
                    throw new DomainConvertException(iea.getMessage(), iea);
                }
            }
        } catch (SSLPeerUnverifiedException sslex) {
            throw new CertificatePinningFailedException(sslex.getLocalizedMessage());
        }
    }

    /**
     * Fetches the current status of a user action. It does not run the id validator, so an id the
     * validator would reject is still sent to the server. verifyTan, verifySessionTan,
     * verifyTanECheck and confirmSigning call it after their own request succeeds.
     */
    @Override
    public GetUserActionStatusResult getUserActionStatus(UserActionInfo userAction) throws IOException, AccessDeniedException, UserActionNotFoundException, CertificatePinningFailedException {
        if(userAction== null) {
            throw new IllegalArgumentException("userAction cannot be null!");
        }
        // The generated model shares its simple name with the imported domain
        // GetUserActionStatusResult, so it is written with its full package name here and below.
        Call<de.evvono.mobile_app.sdk.internal.generated.model.GetUserActionStatusResult> call = this.userActionApi.userActionsActionIdStatusGet(userAction.getActionId(), this.getWebIdIdentifierHeader(), this.getAcceptedLanguageHeader(), this.getSessionToken());
        try {
            Response<de.evvono.mobile_app.sdk.internal.generated.model.GetUserActionStatusResult> response = call.execute();
            if (!response.isSuccessful()) {
                int code = response.code();
                if (code == 400) {
                    throw this.mobileAppExceptionCreator.newGeneric400IllegalArgumentException(response.message());
                } else if (code == 401) {
                    throw new AuthenticationFailedException();
                } else if (code == 403) {
                    throw new AccessDeniedException();
                } else if (code == 404) {
                    throw new UserActionNotFoundException(userAction.getActionId());
                } else if (code == 409) {
                    throw this.mobileAppExceptionCreator.newGeneric409IllegalStateException(response.message());
                } else if (code == 500) {
                    throw this.mobileAppExceptionCreator.newGeneric5xxIOException(response.code(), response.message());
                } else {
                    throw this.mobileAppExceptionCreator.newGenericHttpIOException(response.code(), response.message());
                }
            } else {
                try {
                    // The converter maps the generated status model to the domain result; a
                    // conversion IllegalArgumentException becomes DomainConvertException.
                    return this.apiToDomainConverter.createGetUserActionStatusResultFrom(response.body());
                } catch (IllegalArgumentException iea) {
                    throw new DomainConvertException(iea.getMessage(), iea);
                }
            }
        } catch (SSLPeerUnverifiedException sslex) {
            throw new CertificatePinningFailedException(sslex.getLocalizedMessage());
        }
    }

    /**
     * Records one tracking event for the user action and returns nothing on success. A null
     * userAction or event is rejected before the request is built, but the action id is not
     * validated locally.
     */
    @Override
    public void trackEvent(UserActionInfo userAction, ETrackingEvent trackingEvent, String eventValue) throws IOException, AccessDeniedException, UserActionNotFoundException, CertificatePinningFailedException {
        if(userAction== null) {
            throw new AssertNotNullArgumentException("userAction");
        }
        if(trackingEvent== null) {
            throw new AssertNotNullArgumentException("event");
        }

        PutUserActionTrackingEventParams params = new PutUserActionTrackingEventParams();
        // The domain event is mapped to the generated enum through its string form. Each
        // ETrackingEvent constant's toString must therefore equal a value UserActionTrackingEvent
        // accepts.
        params.setTrackingEvent(UserActionTrackingEvent.fromValue(trackingEvent.toString()));
        // A null event value leaves the field unset in the params rather than setting it
        // explicitly.
        if(eventValue!= null) {
            params.setEventValue(eventValue);
        }
        Call<Void> call = this.userActionApi.userActionsActionIdTrackingEventPut(userAction.getActionId(), this.getWebIdIdentifierHeader(), params, this.getAcceptedLanguageHeader(), this.getSessionToken());
        try {
            Response<Void> response = call.execute();
            if (!response.isSuccessful()) {
                int code = response.code();
                if (code == 400) {
                    throw this.mobileAppExceptionCreator.newGeneric400IllegalArgumentException(response.message());
                } else if (code == 401) {
                    throw new AuthenticationFailedException();
                } else if (code == 403) {
                    throw new AccessDeniedException();
                } else if (code == 404) {
                    throw new UserActionNotFoundException(userAction.getActionId());
                } else if (code == 409) {
                    throw this.mobileAppExceptionCreator.newGeneric409IllegalStateException(response.message());
                } else if (code == 500) {
                    throw this.mobileAppExceptionCreator.newGeneric5xxIOException(response.code(), response.message());
                } else {
                    throw this.mobileAppExceptionCreator.newGenericHttpIOException(response.code(), response.message());
                }
            } else {
                // A successful response has no body to read, so the method simply ends.
                return;
            }
        } catch (SSLPeerUnverifiedException sslex) {
            throw new CertificatePinningFailedException(sslex.getLocalizedMessage());
        }
    }

    /**
     * Fetches the legal terms for the user action and hands the body to the converter, which
     * returns the list of LegalTerm objects.
     */
    @Override
    public List<LegalTerm> getLegalTerms(UserActionInfo userAction) throws IOException, UserActionNotFoundException, AccessDeniedException {
        if (userAction == null) {
            throw new AssertNotNullArgumentException("userAction");
        }
        Call<GetUserActionTermsResult> call = this.internalApi.userActionsActionIdTermsGet(
                userAction.getActionId(), this.getWebIdIdentifierHeader(), this.getAcceptedLanguageHeader(), this.getSessionToken());
        try {
            Response<GetUserActionTermsResult> response = call.execute();
            if (!response.isSuccessful()) {
                int code = response.code();
                if (code == 400) {
                    throw this.mobileAppExceptionCreator.newGeneric400IllegalArgumentException(response.message());
                } else if (code == 401) {
                    throw new AuthenticationFailedException();
                } else if (code == 403) {
                    throw new AccessDeniedException();
                } else if (code == 404) {
                    throw new UserActionNotFoundException(userAction.getActionId());
                } else if (code == 409) {
                    throw this.mobileAppExceptionCreator.newGeneric409IllegalStateException(response.message());
                } else if (code == 500) {
                    throw this.mobileAppExceptionCreator.newGeneric5xxIOException(response.code(), response.message());
                } else {
                    throw this.mobileAppExceptionCreator.newGenericHttpIOException(response.code(), response.message());
                }
            } else {

                // This conversion has no surrounding IllegalArgumentException handler, so a
                // converter failure here is not turned into DomainConvertException.
                return this.apiToDomainConverter.createListOfLegalTermFrom(response.body());
            }
        } catch (SSLPeerUnverifiedException sslex) {
            throw new CertificatePinningFailedException(sslex.getLocalizedMessage());
        }
    }

    /**
     * Sends the user's choice for each given term. Null and empty lists are rejected locally, so
     * the server always receives at least one entry. 498 means required terms are missing, and the
     * error body decides which form of LegalTermRequiredMissingException is thrown.
     */
    @Override
    public void confirmLegalTerms(UserActionInfo userAction, List<LegalTerm> selectedTerms) throws IOException, UserActionNotFoundException, AccessDeniedException, LegalTermRequiredMissingException, CertificatePinningFailedException {
        if (userAction == null) {
            throw new AssertNotNullArgumentException("userAction");
        }
        if (selectedTerms == null) {
            throw new AssertNotNullArgumentException("legalTerms");
        }
        if(selectedTerms.isEmpty()) {
            throw new AssertNotEmptyArgumentException("legalTerms");
        }

        // The params list keeps the order of selectedTerms, one entry per term, including
        // duplicates.
        var params = new ArrayList<PostUserActionConfirmLegalTermsParams>();
        for (LegalTerm legalTerm : selectedTerms) {
            var paramTerm = new PostUserActionConfirmLegalTermsParams();
            paramTerm.setIdentifier(legalTerm.getIdentifier());
            // A term whose selected flag is null is sent as not selected. For example, terms with
            // flags true, null and false are sent as true, false and false.
            paramTerm.setSelected(legalTerm.getSelected() == null ? Boolean.FALSE : legalTerm.getSelected());

            params.add(paramTerm);
        }

        Call<Void> call = this.internalApi.userActionsActionIdConfirmTermsPost(
                userAction.getActionId(), this.getWebIdIdentifierHeader(), params, this.getAcceptedLanguageHeader(), this.getSessionToken());
        try {
            Response<Void> response = call.execute();
            if (!response.isSuccessful()) {
                int code = response.code();
                if (code == 400) {
                    throw this.mobileAppExceptionCreator.newGeneric400IllegalArgumentException(response.message());
                } else if (code == 401) {
                    throw new AuthenticationFailedException();
                } else if (code == 403) {
                    throw new AccessDeniedException();
                } else if (code == 404) {
                    throw new UserActionNotFoundException(userAction.getActionId());
                } else if (code == 409) {
                    throw this.mobileAppExceptionCreator.newGeneric409IllegalStateException(response.message());
                } else if (code == 498) {
                    // The 498 error body is read once as a string and parsed into the common error
                    // model.
                    String responseBody = response.errorBody().string();
                    RestApiCommon400Error errorResponse = JSON.createGson().create().fromJson(responseBody, RestApiCommon400Error.class);
                    // The constant is on the left of equals, so a null message goes to the else
                    // branch. That branch throws LegalTermRequiredMissingException carrying null
                    // rather than failing inside the comparison.
                    if("Terms not satisfied".equals(errorResponse.getMessage())){
                        throw new LegalTermRequiredMissingException();
                    }
                    else {
                        // Any other server message is passed through so the caller can show it.
                        throw new LegalTermRequiredMissingException(errorResponse.getMessage());
                    }
                } else if (code == 500) {
                    throw this.mobileAppExceptionCreator.newGeneric5xxIOException(response.code(), response.message());
                } else {
                    throw this.mobileAppExceptionCreator.newGenericHttpIOException(response.code(), response.message());
                }
            } else {
                return;
            }
        } catch (SSLPeerUnverifiedException sslex) {
            throw new CertificatePinningFailedException(sslex.getLocalizedMessage());
        }
    }

    /**
     * Starts the signing step for the user action with a bodiless POST. 497 maps to
     * UserActionNotFinishedException. A null userAction throws IllegalArgumentException, and the
     * id is not validated locally.
     */
    @Override
    public void startSigning(UserActionInfo userAction) throws IOException, UserActionNotFoundException, AccessDeniedException, LegalTermRequiredMissingException, SessionExpiredException, UserActionNotFinishedException {
        if(userAction== null) {
            throw new IllegalArgumentException("userAction cannot be null!");
        }
        // The id is read once and reused for the request and for the 404 exception.
        String userActionId = userAction.getActionId();

        Call<Void> call = this.internalApi.userActionsActionIdDocumentsStartSigningPost(userActionId, this.getWebIdIdentifierHeader(), this.getAcceptedLanguageHeader(), this.getSessionToken());
        Response<Void> response = call.execute();
        try {
            if (!response.isSuccessful()) {
                int code = response.code();
                if (code == 400) {
                    throw this.mobileAppExceptionCreator.newGeneric400IllegalArgumentException(response.message());
                } else if (code == 401) {
                    throw new AuthenticationFailedException();
                } else if (code == 403) {
                    throw new AccessDeniedException();
                } else if (code == 404) {
                    throw new UserActionNotFoundException(userActionId);
                } else if (code == 409) {
                    throw this.mobileAppExceptionCreator.newGeneric409IllegalStateException(response.message());
                } else if (code == 497) {
                    // 497 is this endpoint's signal that the user action has not reached the state
                    // signing needs.
                    throw new UserActionNotFinishedException();
                } else if (code == 500) {
                    throw this.mobileAppExceptionCreator.newGeneric5xxIOException(response.code(), response.message());
                } else {
                    throw this.mobileAppExceptionCreator.newGenericHttpIOException(response.code(), response.message());
                }
            } else {
                // A successful start returns nothing; the signing TAN is requested separately
                // through requestSendSigningTan.
                return;
            }
        } catch (SSLPeerUnverifiedException sslex) {
            throw new CertificatePinningFailedException(sslex.getLocalizedMessage());
        }
    }

    /**
     * Asks the server to send a TAN by the chosen option and ignores the response body on success.
     * Only the shared status codes are mapped.
     */
    @Override
    public void requestSendTan(UserActionInfo userAction, ETanSendOption sendOption) throws IOException, UserActionNotFoundException, AccessDeniedException, CertificatePinningFailedException {
        if (userAction == null) {
            throw new IllegalArgumentException("userAction cannot be null!");
        }
        String userActionId = userAction.getActionId();

        PostUserActionRequestSendTanParams postTan = new PostUserActionRequestSendTanParams();
        // The option is mapped by its string form, so each ETanSendOption constant's toString must
        // match a TanSendOption value. A null sendOption throws NullPointerException here, before
        // any request.
        postTan.setSendOption(TanSendOption.fromValue(sendOption.toString()));

        Call<PostUserActionRequestSendTanResult> call = this.internalApi.userActionsActionIdRequestSendTanPost(userActionId, this.getWebIdIdentifierHeader(), this.getAcceptedLanguageHeader(), this.getSessionToken(), postTan);
        Response<PostUserActionRequestSendTanResult> response = call.execute();
        try {
            if (!response.isSuccessful()) {
                int code = response.code();
                if (code == 400) {
                    throw this.mobileAppExceptionCreator.newGeneric400IllegalArgumentException(response.message());
                } else if (code == 401) {
                    throw new AuthenticationFailedException();
                } else if (code == 403) {
                    throw new AccessDeniedException();
                } else if (code == 404) {
                    throw new UserActionNotFoundException(userActionId);
                } else if (code == 409) {
                    throw this.mobileAppExceptionCreator.newGeneric409IllegalStateException(response.message());
                } else if (code == 500) {
                    throw this.mobileAppExceptionCreator.newGeneric5xxIOException(response.code(), response.message());
                } else {
                    throw this.mobileAppExceptionCreator.newGenericHttpIOException(response.code(), response.message());
                }
            } else {
                // The typed result in the response is not read; success is signalled only by
                // returning.
                return;
            }
        } catch (SSLPeerUnverifiedException sslex) {
            throw new CertificatePinningFailedException(sslex.getLocalizedMessage());
        }
    }

    /**
     * Requests delivery of a session TAN for the documents flow. 498 maps to TanDeliveryException
     * and 497 to UserActionNotFinishedException. A successful body is converted into the result.
     */
    @Override
    public DocumentRequestSendSessionTanResult requestSendSessionTan(UserActionInfo userAction) throws IOException, UserActionNotFoundException, AccessDeniedException, TanDeliveryException, UserActionNotFinishedException {
        if (userAction == null) {
            throw new IllegalArgumentException("userAction cannot be null!");
        }
        String userActionId = userAction.getActionId();

        // The params object is sent empty; no field is set on it.
        PostUserActionDocumentsRequestSendSessionTanParams postTan = new PostUserActionDocumentsRequestSendSessionTanParams();

        Call<PostUserActionDocumentRequestSendSessionTanResult> call = this.internalApi.userActionsActionIdDocumentsRequestSendSessionTanPost(userActionId, this.getWebIdIdentifierHeader(), this.getAcceptedLanguageHeader(), this.getSessionToken(), postTan);
        Response<PostUserActionDocumentRequestSendSessionTanResult> response = call.execute();
        try {
            // Unlike most methods, this one has no else branch. Each failing code throws, so
            // control reaches the conversion below only for a successful response.
            if (!response.isSuccessful()) {
                int code = response.code();
                if (code == 400) {
                    throw this.mobileAppExceptionCreator.newGeneric400IllegalArgumentException(response.message());
                } else if (code == 401) {
                    throw new AuthenticationFailedException();
                } else if (code == 403) {
                    throw new AccessDeniedException();
                } else if (code == 404) {
                    throw new UserActionNotFoundException(userActionId);
                } else if (code == 409) {
                    throw this.mobileAppExceptionCreator.newGeneric409IllegalStateException(response.message());
                } else if (code == 498) {
                    throw new TanDeliveryException();
                } else if (code == 497) {
                    throw new UserActionNotFinishedException();
                } else if (code == 500) {
                    throw this.mobileAppExceptionCreator.newGeneric5xxIOException(response.code(), response.message());
                } else {
                    throw this.mobileAppExceptionCreator.newGenericHttpIOException(response.code(), response.message());
                }
            }
        } catch (SSLPeerUnverifiedException sslex) {
            throw new CertificatePinningFailedException(sslex.getLocalizedMessage());
        }

        // Converter failures on the successful body become DomainConvertException.
        try {
            return this.apiToDomainConverter.createRequestSendSessionTanResultFrom(response.body());
        } catch (IllegalArgumentException iea) {
            throw new DomainConvertException(iea.getMessage(), iea);
        }
    }

    /**
     * Requests delivery of the signing TAN. On top of the shared codes, 420 means the session
     * expired, 423 that a joint user action holds a lock, and 497 that the user action is not
     * finished. A successful body is converted into the result.
     */
    @Override
    public DocumentRequestSendSigningTanResult requestSendSigningTan(UserActionInfo userAction) throws IOException, UserActionNotFoundException, AccessDeniedException, CertificatePinningFailedException, SessionExpiredException, JointUserActionLockedException, UserActionNotFinishedException {
        if (userAction == null) {
            throw new IllegalArgumentException("userAction cannot be null!");
        }
        String userActionId = userAction.getActionId();

        Call<PostUserActionDocumentRequestSendSigningTanResult> call = this.internalApi.userActionsActionIdDocumentsRequestSendSigningTanPost(userActionId, this.getWebIdIdentifierHeader(), this.getAcceptedLanguageHeader(), this.getSessionToken());
        Response<PostUserActionDocumentRequestSendSigningTanResult> response = call.execute();
        try {
            if (!response.isSuccessful()) {
                int code = response.code();
                if (code == 400) {
                    throw this.mobileAppExceptionCreator.newGeneric400IllegalArgumentException(response.message());
                } else if (code == 401) {
                    throw new AuthenticationFailedException();
                } else if (code == 403) {
                    throw new AccessDeniedException();
                } else if (code == 404) {
                    throw new UserActionNotFoundException(userActionId);
                } else if (code == 409) {
                    throw this.mobileAppExceptionCreator.newGeneric409IllegalStateException(response.message());
                } else if (code == 420) {
                    // Only this method passes the reason phrase into SessionExpiredException; the
                    // other 420 branches use the no-argument form.
                    throw new SessionExpiredException(response.message());
                } else if (code == 423) {
                    // 423 is reported as JointUserActionLockedException, so the caller can tell a
                    // lock held by a joint action apart from an expired session.
                    throw new JointUserActionLockedException();
                } else if (code == 497) {
                    throw new UserActionNotFinishedException();
                } else if (code == 500) {
                    throw this.mobileAppExceptionCreator.newGeneric5xxIOException(response.code(), response.message());
                } else {
                    throw this.mobileAppExceptionCreator.newGenericHttpIOException(response.code(), response.message());
                }
            }
        } catch (SSLPeerUnverifiedException sslex) {
            throw new CertificatePinningFailedException(sslex.getLocalizedMessage());
        }

        // Reached only on success, since every failing branch above throws.
        try {
            return this.apiToDomainConverter.createRequestSigningTanResultFrom(response.body());
        } catch (IllegalArgumentException iea) {
            throw new DomainConvertException(iea.getMessage(), iea);
        }
    }

    /**
     * Submits the signing TAN and security code. On success it stores the new download token,
     * converts the list of open joint user actions, and fetches the status. The result combines
     * the status, the joint-action flag from the body and that list. 409, 420, 423, 498 and 497
     * each map to their own exception.
     */
    @Override
    public DocumentConfirmSigningResult confirmSigning(UserActionInfo userAction, String tan, String securityCode) throws IOException, AccessDeniedException, TanIllegalStateException, TanIncorrectException, UserActionNotFoundException, CertificatePinningFailedException, SessionExpiredException, JointUserActionLockedException, UserActionNotFinishedException {
        if (userAction == null) {
            throw new IllegalArgumentException("userAction cannot be null!");
        }
        String userActionId = userAction.getActionId();
        // The id is validated before the params are built, so a malformed id never reaches the
        // request.
        userActionValidator.validateActionId(userAction.getActionId());

        // TAN and security code are copied into the params unchecked, null included.
        PostUserActionDocumentsConfirmSigningParams confirmSigningParam = new PostUserActionDocumentsConfirmSigningParams();
        confirmSigningParam.setTan(tan);
        confirmSigningParam.setSecurityCode(securityCode);

        Call<PostUserActionDocumentConfirmSigningResult> call = this.internalApi.userActionsActionIdDocumentsConfirmSigningPost(userActionId, this.getWebIdIdentifierHeader(), confirmSigningParam, this.getAcceptedLanguageHeader(), this.getSessionToken());
        Response<PostUserActionDocumentConfirmSigningResult> response = call.execute();
        try {
            if (!response.isSuccessful()) {
                int code = response.code();
                if (code == 400) {
                    throw this.mobileAppExceptionCreator.newGeneric400IllegalArgumentException(response.message());
                } else if (code == 401) {
                    throw new AuthenticationFailedException();
                } else if (code == 403) {
                    throw new AccessDeniedException();
                } else if (code == 404) {
                    throw new UserActionNotFoundException(userAction.getActionId());
                } else if (code == 409) {
                    throw new TanIllegalStateException();
                } else if (code == 420) {
                    throw new SessionExpiredException();
                } else if (code == 423) {
                    throw new JointUserActionLockedException();
                } else if (code == 498) {
                    throw new TanIncorrectException();
                } else if (code == 500) {
                    throw this.mobileAppExceptionCreator.newGeneric5xxIOException(response.code(), response.message());
                } else if (code == 497) {
                    throw new UserActionNotFinishedException();
                } else {
                    throw this.mobileAppExceptionCreator.newGenericHttpIOException(response.code(), response.message());
                }
            } else {
                try {
                    if (response.body() != null) {
                        // The download token is replaced, possibly with null. This is the second
                        // place besides verifySessionTan that prepares
                        // getSignedDocumentsWithoutSession.
                        updateDownloadToken(response.body().getContractDownloadToken());
                    }
                    // The joint actions are converted before the status request, so a conversion
                    // failure stops the method before the second round trip.
                    List<JointUserAction> jointUserActionList = this.apiToDomainConverter.convertJointUserActionFrom(response.body().getOpenJointUserActions());
                    var userActionStatus = this.getUserActionStatus(userAction);
                    // The joint-action flag is taken straight from the generated body without
                    // conversion.
                    return new DocumentConfirmSigningResult(userActionStatus.getUserActionStatus(), response.body().getIsJointUserAction(), jointUserActionList);
                } catch (IllegalArgumentException iea) {
                    throw new DomainConvertException(iea.getMessage(), iea);
                }
            }
        } catch (SSLPeerUnverifiedException sslex) {
            throw new CertificatePinningFailedException(sslex.getLocalizedMessage());
        }
    }

    /**
     * Uploads the portrait images for the self-ident step and converts the server's step result.
     * 420 maps to SessionExpiredException. The id is validated locally first.
     */
    @Override
    public SelfIdentStepResult selfIdentPortraitStep(UserActionInfo userAction, List<SelfIdentImage> images) throws IOException, UserActionNotFoundException, AccessDeniedException, SessionExpiredException, CertificatePinningFailedException {
        if (userAction == null) {
            throw new IllegalArgumentException("userAction cannot be null!");
        }
        userActionValidator.validateActionId(userAction.getActionId());

        // The images are turned into request params by the converter before any request is made.
        // An IllegalArgumentException from this step propagates as is, since only the response
        // conversion below is wrapped.
        PutSelfIdentPortraitStepParams putSelfIdentPortraitStepParams = this.apiToDomainConverter.createPutSelfIdentPortraitStepParamsFrom(images);
        Call<de.evvono.mobile_app.sdk.internal.generated.model.SelfIdentStepResult> call = this.internalApi.userActionsActionIdSelfIdentPortraitStepPut(userAction.getActionId(), this.getWebIdIdentifierHeader(), putSelfIdentPortraitStepParams, this.getAcceptedLanguageHeader(), this.getSessionToken());
        try {
            Response<de.evvono.mobile_app.sdk.internal.generated.model.SelfIdentStepResult> response = call.execute();
            if (!response.isSuccessful()) {
                int code = response.code();
                if (code == 400) {
                    throw this.mobileAppExceptionCreator.newGeneric400IllegalArgumentException(response.message());
                } else if (code == 401) {
                    throw new AuthenticationFailedException();
                } else if (code == 403) {
                    throw new AccessDeniedException();
                } else if (code == 404) {
                    throw new UserActionNotFoundException(userAction.getActionId());
                } else if (code == 409) {
                    throw this.mobileAppExceptionCreator.newGeneric409IllegalStateException(response.message());
                } else if (code == 420) {
                    throw new SessionExpiredException();
                } else if (code == 500) {
                    throw this.mobileAppExceptionCreator.newGeneric5xxIOException(response.code(), response.message());
                } else {
                    throw this.mobileAppExceptionCreator.newGenericHttpIOException(response.code(), response.message());
                }
            } else {
                try {
                    // The converted step result tells the caller the outcome of this step;
                    // conversion failures become DomainConvertException.
                    return this.apiToDomainConverter.createSelfIdentStepResultFrom(response.body());
                } catch (IllegalArgumentException iea) {
                    throw new DomainConvertException(iea.getMessage(), iea);
                }
            }
        } catch (SSLPeerUnverifiedException sslex) {
            throw new CertificatePinningFailedException(sslex.getLocalizedMessage());
        }
    }

    /**
     * Same flow as the portrait step, but the converter builds the params from the ID document.
     * The request goes to the pass-step endpoint.
     */
    @Override
    public SelfIdentStepResult selfIdentPassStep(UserActionInfo userAction, SelfIdentIdDoc idDoc) throws IOException, UserActionNotFoundException, AccessDeniedException, SessionExpiredException, CertificatePinningFailedException {
        if (userAction == null) {
            throw new IllegalArgumentException("userAction cannot be null!");
        }
        userActionValidator.validateActionId(userAction.getActionId());

        // As in the portrait step, params are built before the request, and failures here are not
        // wrapped in DomainConvertException.
        PutSelfIdentPassStepParams putSelfIdentPassStepParams = this.apiToDomainConverter.createPutSelfIdentPassStepParamsFrom(idDoc);
        Call<de.evvono.mobile_app.sdk.internal.generated.model.SelfIdentStepResult> call = this.internalApi.userActionsActionIdSelfIdentPassStepPut(userAction.getActionId(), this.getWebIdIdentifierHeader(), putSelfIdentPassStepParams, this.getAcceptedLanguageHeader(), this.getSessionToken());
        try {
            Response<de.evvono.mobile_app.sdk.internal.generated.model.SelfIdentStepResult> response = call.execute();
            if (!response.isSuccessful()) {
                int code = response.code();
                if (code == 400) {
                    throw this.mobileAppExceptionCreator.newGeneric400IllegalArgumentException(response.message());
                } else if (code == 401) {
                    throw new AuthenticationFailedException();
                } else if (code == 403) {
                    throw new AccessDeniedException();
                } else if (code == 404) {
                    throw new UserActionNotFoundException(userAction.getActionId());
                } else if (code == 409) {
                    throw this.mobileAppExceptionCreator.newGeneric409IllegalStateException(response.message());
                } else if (code == 420) {
                    throw new SessionExpiredException();
                } else if (code == 500) {
                    throw this.mobileAppExceptionCreator.newGeneric5xxIOException(response.code(), response.message());
                } else {
                    throw this.mobileAppExceptionCreator.newGenericHttpIOException(response.code(), response.message());
                }
            } else {
                try {
                    return this.apiToDomainConverter.createSelfIdentStepResultFrom(response.body());
                } catch (IllegalArgumentException iea) {
                    throw new DomainConvertException(iea.getMessage(), iea);
                }
            }
        } catch (SSLPeerUnverifiedException sslex) {
            throw new CertificatePinningFailedException(sslex.getLocalizedMessage());
        }
    }

    /**
     * Fetches the appointment slots the user can pick from; only the shared status codes are
     * mapped.
     */
    @Override
    public GetUserActionAppointmentSlotsResult getAppointmentSlots(UserActionInfo userAction) throws IOException, UserActionNotFoundException, AccessDeniedException, CertificatePinningFailedException {
        if (userAction == null) {
            throw new AssertNotNullArgumentException("userAction");
        }
        Call<de.evvono.mobile_app.sdk.internal.generated.model.GetUserActionAppointmentSlotsResult> call = this.internalApi.userActionsActionIdAppointmentSlotsGet(
                userAction.getActionId(), this.getWebIdIdentifierHeader(), this.getAcceptedLanguageHeader(), this.getSessionToken());
        try {
            Response<de.evvono.mobile_app.sdk.internal.generated.model.GetUserActionAppointmentSlotsResult> response = call.execute();
            if (!response.isSuccessful()) {
                int code = response.code();
                if (code == 400) {
                    throw this.mobileAppExceptionCreator.newGeneric400IllegalArgumentException(response.message());
                } else if (code == 401) {
                    throw new AuthenticationFailedException();
                } else if (code == 403) {
                    throw new AccessDeniedException();
                } else if (code == 404) {
                    throw new UserActionNotFoundException(userAction.getActionId());
                } else if (code == 409) {
                    throw this.mobileAppExceptionCreator.newGeneric409IllegalStateException(response.message());
                } else if (code == 500) {
                    throw this.mobileAppExceptionCreator.newGeneric5xxIOException(response.code(), response.message());
                } else {
                    throw this.mobileAppExceptionCreator.newGenericHttpIOException(response.code(), response.message());
                }
            } else {
                // A converter failure here is not wrapped in DomainConvertException.
                return this.apiToDomainConverter.createUserActionAppointmentSlotsResultFrom(response.body());
            }
        } catch (SSLPeerUnverifiedException sslex) {
            throw new CertificatePinningFailedException(sslex.getLocalizedMessage());
        }
    }

    /**
     * Books one slot. Only the slot's time is sent, and 498 maps to
     * AppointmentNotAvailableException. The response body is not read.
     */
    @Override
    public void confirmAppointment(UserActionInfo userAction, AppointmentSlot appointmentSlot) throws IOException, UserActionNotFoundException, AccessDeniedException, AppointmentNotAvailableException, CertificatePinningFailedException {
        if (userAction == null) {
            throw new AssertNotNullArgumentException("userAction");
        }
        if (appointmentSlot == null) {
            throw new AssertNotNullArgumentException("appointmentSlot");
        }
        PostUserActionConfirmAppointmentParams params = new PostUserActionConfirmAppointmentParams();
        // Other slot data is not transmitted; the server identifies the booking by time alone.
        params.setAppointment(appointmentSlot.getTime());

        Call<PostConfirmAppointmentResult> call = this.internalApi.userActionsActionIdConfirmAppointmentPost(
                userAction.getActionId(), this.getWebIdIdentifierHeader(), params, this.getAcceptedLanguageHeader(), this.getSessionToken());
        try {
            Response<PostConfirmAppointmentResult> response = call.execute();
            if (!response.isSuccessful()) {
                int code = response.code();
                if (code == 400) {
                    throw this.mobileAppExceptionCreator.newGeneric400IllegalArgumentException(response.message());
                } else if (code == 401) {
                    throw new AuthenticationFailedException();
                } else if (code == 403) {
                    throw new AccessDeniedException();
                } else if (code == 404) {
                    throw new UserActionNotFoundException(userAction.getActionId());
                } else if (code == 409) {
                    throw this.mobileAppExceptionCreator.newGeneric409IllegalStateException(response.message());
                } else if (code == 498) {
                    throw new AppointmentNotAvailableException();
                } else if (code == 500) {
                    throw this.mobileAppExceptionCreator.newGeneric5xxIOException(response.code(), response.message());
                } else {
                    throw this.mobileAppExceptionCreator.newGenericHttpIOException(response.code(), response.message());
                }
            } else {
                return;
            }
        } catch (SSLPeerUnverifiedException sslex) {
            throw new CertificatePinningFailedException(sslex.getLocalizedMessage());
        }
    }

    /**
     * Reads the current self-ident status through the same converter method that selfIdentReset
     * uses.
     */
    @Override
    public SelfIdentStatus selfIdentGetStatus(UserActionInfo userAction) throws IOException, UserActionNotFoundException, AccessDeniedException, CertificatePinningFailedException {
        if (userAction == null) {
            throw new AssertNotNullArgumentException("userAction");
        }
        Call<de.evvono.mobile_app.sdk.internal.generated.model.SelfIdentStatus> call = this.internalApi.userActionsActionIdSelfIdentGet(
                userAction.getActionId(), this.getWebIdIdentifierHeader(), this.getAcceptedLanguageHeader(), this.getSessionToken());
        try {
            Response<de.evvono.mobile_app.sdk.internal.generated.model.SelfIdentStatus> response = call.execute();
            if (!response.isSuccessful()) {
                int code = response.code();
                if (code == 400) {
                    throw this.mobileAppExceptionCreator.newGeneric400IllegalArgumentException(response.message());
                } else if (code == 401) {
                    throw new AuthenticationFailedException();
                } else if (code == 403) {
                    throw new AccessDeniedException();
                } else if (code == 404) {
                    throw new UserActionNotFoundException(userAction.getActionId());
                } else if (code == 409) {
                    throw this.mobileAppExceptionCreator.newGeneric409IllegalStateException(response.message());
                } else if (code == 500) {
                    throw this.mobileAppExceptionCreator.newGeneric5xxIOException(response.code(), response.message());
                } else {
                    throw this.mobileAppExceptionCreator.newGenericHttpIOException(response.code(), response.message());
                }
            } else {
                return this.apiToDomainConverter.createSelfIdentStatusFrom(response.body());
            }
        } catch (SSLPeerUnverifiedException sslex) {
            throw new CertificatePinningFailedException(sslex.getLocalizedMessage());
        }
    }

    /**
     * Resets the self-ident flow with a POST and returns the status the server reports after the
     * reset.
     */
    @Override
    public SelfIdentStatus selfIdentReset(UserActionInfo userAction) throws IOException, UserActionNotFoundException, AccessDeniedException, CertificatePinningFailedException {
        if (userAction == null) {
            throw new AssertNotNullArgumentException("userAction");
        }
        Call<de.evvono.mobile_app.sdk.internal.generated.model.SelfIdentStatus> call = this.internalApi.userActionsActionIdSelfIdentResetPost(
                userAction.getActionId(), this.getWebIdIdentifierHeader(), this.getAcceptedLanguageHeader(), this.getSessionToken());
        try {
            Response<de.evvono.mobile_app.sdk.internal.generated.model.SelfIdentStatus> response = call.execute();
            if (!response.isSuccessful()) {
                int code = response.code();
                if (code == 400) {
                    throw this.mobileAppExceptionCreator.newGeneric400IllegalArgumentException(response.message());
                } else if (code == 401) {
                    throw new AuthenticationFailedException();
                } else if (code == 403) {
                    throw new AccessDeniedException();
                } else if (code == 404) {
                    throw new UserActionNotFoundException(userAction.getActionId());
                } else if (code == 409) {
                    throw this.mobileAppExceptionCreator.newGeneric409IllegalStateException(response.message());
                } else if (code == 500) {
                    throw this.mobileAppExceptionCreator.newGeneric5xxIOException(response.code(), response.message());
                } else {
                    throw this.mobileAppExceptionCreator.newGenericHttpIOException(response.code(), response.message());
                }
            } else {
                return this.apiToDomainConverter.createSelfIdentStatusFrom(response.body());
            }
        } catch (SSLPeerUnverifiedException sslex) {
            throw new CertificatePinningFailedException(sslex.getLocalizedMessage());
        }
    }

    /**
     * Asks the server to move this user action from self-ident to video ident. Nothing is returned
     * on success.
     */
    @Override
    public void selfIdentSwitchToVideoIdent(UserActionInfo userAction) throws IOException, UserActionNotFoundException, AccessDeniedException, CertificatePinningFailedException {
        if (userAction == null) {
            throw new AssertNotNullArgumentException("userAction");
        }
        Call<Void> call = this.internalApi.userActionsActionIdSelfIdentSwitchToVideoIdentPost(
                userAction.getActionId(), this.getWebIdIdentifierHeader(), this.getAcceptedLanguageHeader(), this.getSessionToken());
        try {
            Response<Void> response = call.execute();
            if (!response.isSuccessful()) {
                int code = response.code();
                if (code == 400) {
                    throw this.mobileAppExceptionCreator.newGeneric400IllegalArgumentException(response.message());
                } else if (code == 401) {
                    throw new AuthenticationFailedException();
                } else if (code == 403) {
                    throw new AccessDeniedException();
                } else if (code == 404) {
                    throw new UserActionNotFoundException(userAction.getActionId());
                } else if (code == 409) {
                    throw this.mobileAppExceptionCreator.newGeneric409IllegalStateException(response.message());
                } else if (code == 500) {
                    throw this.mobileAppExceptionCreator.newGeneric5xxIOException(response.code(), response.message());
                } else {
                    throw this.mobileAppExceptionCreator.newGenericHttpIOException(response.code(), response.message());
                }
            } else {
                return;
            }
        } catch (SSLPeerUnverifiedException sslex) {
            throw new CertificatePinningFailedException(sslex.getLocalizedMessage());
        }
    }

    /**
     * Fetches the documents still to be signed. 420 maps to SessionExpiredException, so a valid
     * session token is expected to be stored by then.
     */
    @Override
    public DocumentResult getUnsignedDocuments(UserActionInfo userAction) throws IOException, UserActionNotFoundException, AccessDeniedException, SessionExpiredException {
        if (userAction == null) {
            throw new AssertNotNullArgumentException("userAction");
        }

        Call<GetUserActionDocumentResult> call = this.internalApi.userActionsActionIdDocumentsGet(
                userAction.getActionId(), this.getWebIdIdentifierHeader(), this.getAcceptedLanguageHeader(), this.getSessionToken());
        try {
            Response<GetUserActionDocumentResult> response = call.execute();
            if (!response.isSuccessful()) {
                int code = response.code();
                if (code == 400) {
                    throw this.mobileAppExceptionCreator.newGeneric400IllegalArgumentException(response.message());
                } else if (code == 401) {
                    throw new AuthenticationFailedException();
                } else if (code == 403) {
                    throw new AccessDeniedException();
                } else if (code == 404) {
                    throw new UserActionNotFoundException(userAction.getActionId());
                } else if (code == 409) {
                    throw this.mobileAppExceptionCreator.newGeneric409IllegalStateException(response.message());
                } else if (code == 420) {
                    throw new SessionExpiredException();
                } else if (code == 500) {
                    throw this.mobileAppExceptionCreator.newGeneric5xxIOException(response.code(), response.message());
                } else {
                    throw this.mobileAppExceptionCreator.newGenericHttpIOException(response.code(), response.message());
                }
            } else {
                // The document result is built by the converter without a DomainConvertException
                // wrapper.
                return this.apiToDomainConverter.createGetUserActionDocumentResultFrom(response.body());
            }
        } catch (SSLPeerUnverifiedException sslex) {
            throw new CertificatePinningFailedException(sslex.getLocalizedMessage());
        }
    }


    /**
     * Downloads the signed documents within the current session using a bodiless POST. 420 maps to
     * SessionExpiredException and 497 to UserActionNotFinishedException.
     */
    @Override
    public SignedDocumentResult getSignedDocuments(UserActionInfo userAction) throws IOException, UserActionNotFoundException, AccessDeniedException, SessionExpiredException, UserActionNotFinishedException {
        if (userAction == null) {
            throw new AssertNotNullArgumentException("userAction");
        }
        Call<PostUserActionSignedDocumentResult> call = this.internalApi.userActionsActionIdDocumentsDownloadSignedPost(
                userAction.getActionId(), this.getWebIdIdentifierHeader(), this.getAcceptedLanguageHeader(), this.getSessionToken());
        try {
            Response<PostUserActionSignedDocumentResult> response = call.execute();
            if (!response.isSuccessful()) {
                int code = response.code();
                if (code == 400) {
                    throw this.mobileAppExceptionCreator.newGeneric400IllegalArgumentException(response.message());
                } else if (code == 401) {
                    throw new AuthenticationFailedException();
                } else if (code == 403) {
                    throw new AccessDeniedException();
                } else if (code == 404) {
                    throw new UserActionNotFoundException(userAction.getActionId());
                } else if (code == 409) {
                    throw this.mobileAppExceptionCreator.newGeneric409IllegalStateException(response.message());
                } else if (code == 420) {
                    throw new SessionExpiredException();
                } else if (code == 497) {
                    throw new UserActionNotFinishedException();
                } else if (code == 500) {
                    throw this.mobileAppExceptionCreator.newGeneric5xxIOException(response.code(), response.message());
                } else {
                    throw this.mobileAppExceptionCreator.newGenericHttpIOException(response.code(), response.message());
                }
            } else {
                return this.apiToDomainConverter.createPostUserActionSignedDocumentResultFrom(response.body());
            }
        } catch (SSLPeerUnverifiedException sslex) {
            throw new CertificatePinningFailedException(sslex.getLocalizedMessage());
        }
    }

    /**
     * Downloads the signed documents using the stored download token and the answer to a security
     * question. 498 means the answer was rejected. The session token header is still sent as
     * stored.
     */
    @Override
    public SignedDocumentResult getSignedDocumentsWithoutSession(UserActionInfo userAction,
                                                                 String securityAnswer) throws IOException, UserActionNotFoundException, AccessDeniedException, SessionExpiredException, SecurityQuestionFailedException, UserActionNotFinishedException {
        if (userAction == null) {
            throw new AssertNotNullArgumentException("userAction");
        }
        PostUserActionDocumentDownloadSignedWithoutSessionParams postParams = new PostUserActionDocumentDownloadSignedWithoutSessionParams();
        // The download token is whatever verifySessionTan, confirmSigning or the converter handler
        // last stored, and null if none has run yet.
        postParams.setDownloadToken(this.getDownloadToken());
        // The answer is sent as given; a null or empty answer is left for the server to reject.
        postParams.setAnswer(securityAnswer);
        Call<PostUserActionSignedDocumentResult> call = this.internalApi.userActionsActionIdDocumentsDownloadSignedWithoutSessionPost(
                userAction.getActionId(), this.getWebIdIdentifierHeader(), postParams, this.getAcceptedLanguageHeader(), this.getSessionToken());
        try {
            Response<PostUserActionSignedDocumentResult> response = call.execute();
            if (!response.isSuccessful()) {
                int code = response.code();
                if (code == 400) {
                    throw this.mobileAppExceptionCreator.newGeneric400IllegalArgumentException(response.message());
                } else if (code == 401) {
                    throw new AuthenticationFailedException();
                } else if (code == 403) {
                    throw new AccessDeniedException();
                } else if (code == 404) {
                    throw new UserActionNotFoundException(userAction.getActionId());
                } else if (code == 409) {
                    throw this.mobileAppExceptionCreator.newGeneric409IllegalStateException(response.message());
                } else if (code == 420) {
                    throw new SessionExpiredException();
                } else if (code == 500) {
                    throw this.mobileAppExceptionCreator.newGeneric5xxIOException(response.code(), response.message());
                } else if (code == 497) {
                    throw new UserActionNotFinishedException();
                } else if (code == 498) {
                    // On 498 the error body is parsed as the security question. Its localized text
                    // goes into SecurityQuestionFailedException, so the caller can show the
                    // question and ask again.
                    String responseBody = response.errorBody().string();
                    SecurityQuestion securityQuestion = JSON.createGson().create().fromJson(responseBody, SecurityQuestion.class);
                    throw new SecurityQuestionFailedException(securityQuestion.getLocalizedQuestion());
                } else {
                    throw this.mobileAppExceptionCreator.newGenericHttpIOException(response.code(), response.message());
                }
            } else {
                // Uses the same converter method as getSignedDocuments, so both download paths
                // yield the same result type.
                return this.apiToDomainConverter.createPostUserActionSignedDocumentResultFrom(response.body());
            }
        } catch (SSLPeerUnverifiedException sslex) {
            throw new CertificatePinningFailedException(sslex.getLocalizedMessage());
        }
    }

    /**
     * Performs no checks and sends no request. It passes this SDK instance to the provider
     * together with the activity, user action and call info, and the provider's exceptions
     * propagate unchanged.
     */
    @Override
    public IVideoCallStateListener createCall(Activity activity,
                                              UserActionInfo userAction,
                                              VideoCallInfo videoCallInfo)
            throws CallcenterIsClosedException, VideoCallInfoExpiredException {
        return this.videoCallFactory.createCall(this, activity, userAction, videoCallInfo);
    }

    @Override
    public IVideoCallStateListener createCall(Activity activity,
                                              UserActionInfo userAction,
                                              VideoCallInfo videoCallInfo,
                                              boolean mute)
            throws CallcenterIsClosedException, VideoCallInfoExpiredException {
        // Same as the overload above, with the mute flag passed through unchanged.
        return this.videoCallFactory.createCall(this, activity, userAction, videoCallInfo, mute);
    }
}
