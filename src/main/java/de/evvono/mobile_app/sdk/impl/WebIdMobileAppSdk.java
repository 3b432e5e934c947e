/*
 * Public SDK entry point that forwards every operation to a single WebIdMobileAppInternalSdk,
 * built once in the constructor from all the supplied collaborators. Only verifyActionId adds
 * logic of its own. After the internal verification, it turns several ident states into exceptions
 * that carry the WebID entry URL. The TAN, status, tracking and call methods pass their arguments
 * and results through unchanged.
 */
package de.evvono.mobile_app.sdk.impl;

import android.app.Activity;

import de.evvono.mobile_app.sdk.AccessDeniedException;
import de.evvono.mobile_app.sdk.AutoIdentRequiredException;
import de.evvono.mobile_app.sdk.CallcenterIsClosedException;
import de.evvono.mobile_app.sdk.CertificatePinningFailedException;
import de.evvono.mobile_app.sdk.ECheckRequiredException;
import de.evvono.mobile_app.sdk.EidIdentRequiredException;
import de.evvono.mobile_app.sdk.IWebIdMobileAppSdk;
import de.evvono.mobile_app.sdk.IdentNotSupportedException;
import de.evvono.mobile_app.sdk.LegalTermsConfirmationMissingException;
import de.evvono.mobile_app.sdk.PreCheckRequiredException;
import de.evvono.mobile_app.sdk.SessionExpiredException;
import de.evvono.mobile_app.sdk.TanIllegalStateException;
import de.evvono.mobile_app.sdk.TanIncorrectException;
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
import de.evvono.mobile_app.sdk.internal.IAppIdentifierProvider;
import de.evvono.mobile_app.sdk.internal.IWebIdMobileAppApiToSdkDomainConverter;
import de.evvono.mobile_app.sdk.internal.IWebIdMobileAppExceptionCreator;
import de.evvono.mobile_app.sdk.internal.impl.WebIdMobileAppInternalSdk;

import java.io.IOException;

/**
 * The implementation of the SDK. When creating a WebIdMobileAppSdk instance by the constructor
 * method you get a new instance for communication with the WebID Mobile App API.
 */
public class WebIdMobileAppSdk implements IWebIdMobileAppSdk {
    /**
     * Set once in the constructor and never reassigned; every public method forwards to it, and
     * this class holds no other state.
     */
    final protected WebIdMobileAppInternalSdk internalSdk;

    /**
     * Constructor.
     *
     * @param sdkEnvironment           Used environment.
     * @param apiClientId              The API client ID to access the backend.
     * @param apiClientSecret          The API client secret for authorization at the backend.
     * @param appIdentifierProvider    The methods here provide possibilities to identify this app.
     * @param domainExceptionCreator   Method to build SDK exceptions when server side exceptions occurs.
     * @param domainConverter          Converter to create SDK domain objects.
     * @param videoCallProviderDefault Provider for video call creation.
     * @param userActionValidator      Validator for user-actions.
     * @throws IllegalArgumentException
     */
    public WebIdMobileAppSdk(final WebIdSdkEnvironment sdkEnvironment, final String apiClientId, final String apiClientSecret,
                             final IAppIdentifierProvider appIdentifierProvider,
                             final IWebIdMobileAppExceptionCreator domainExceptionCreator,
                             final IWebIdMobileAppApiToSdkDomainConverter domainConverter,
                             final IVideoCallProviderDefault videoCallProviderDefault,
                             final UserActionValidator userActionValidator) throws IllegalArgumentException {
        // Each constructor argument is handed on in the same order. This constructor checks
        // nothing itself, so a declared IllegalArgumentException can only come from the internal
        // SDK's constructor.
        this.internalSdk = new WebIdMobileAppInternalSdk(sdkEnvironment, apiClientId, apiClientSecret, appIdentifierProvider, domainExceptionCreator, domainConverter, videoCallProviderDefault ,userActionValidator);
    }

    @Override
    public VerifyActionIdResult verifyActionId(String actionId)
            throws IOException, AccessDeniedException, UserActionNotFoundException,
            IllegalArgumentException, AutoIdentRequiredException, ECheckRequiredException,
            PreCheckRequiredException, LegalTermsConfirmationMissingException,
            EidIdentRequiredException, IdentNotSupportedException, CertificatePinningFailedException {
        // The internal call performs the verification; the switch below inspects the returned
        // ident state before anything reaches the caller.
        VerifyActionIdResult verifyActionIdResult = this.internalSdk.verifyActionId(actionId);

        // check for errors
        switch (verifyActionIdResult.getUserAction().getUserActionStatus().getIdentState()) {
            // Each case throws an exception built from the status's WebID entry URL. No break is
            // needed, since every branch ends in a throw and none falls into the next.
            case ECHECK_PENDING:
                throw new ECheckRequiredException(verifyActionIdResult.getUserAction().getUserActionStatus().getWebIdEntryUrl());
            case PRECHECK_PENDING:
                throw new PreCheckRequiredException(verifyActionIdResult.getUserAction().getUserActionStatus().getWebIdEntryUrl());
            case LEGAL_TERMS_CONFIRMATION_REQUIRED:
                throw new LegalTermsConfirmationMissingException(verifyActionIdResult.getUserAction().getUserActionStatus().getWebIdEntryUrl());
            case AUTO_IDENT_PENDING:
                throw new AutoIdentRequiredException(verifyActionIdResult.getUserAction().getUserActionStatus().getWebIdEntryUrl());
            case EID_PENDING_AUTHADA:
                throw new EidIdentRequiredException(verifyActionIdResult.getUserAction().getUserActionStatus().getWebIdEntryUrl());
            // NOT_SUPPORTED is handled like the pending states: the method aborts with the entry
            // URL instead of returning a result.
            case NOT_SUPPORTED:
                throw new IdentNotSupportedException(verifyActionIdResult.getUserAction().getUserActionStatus().getWebIdEntryUrl());
        }

        // Any ident state without a case leaves the switch untouched, and the full result,
        // including the user-action, is returned.
        return verifyActionIdResult;
    }

    @Override
    public VerifyTanResult verifyTan(final UserActionInfo userActionInfo, final String tanCode)
            throws IOException, TanIncorrectException, TanIllegalStateException,
            UserActionNotFoundException, AccessDeniedException, SessionExpiredException,
            CertificatePinningFailedException {
        // Passed straight through; TAN checking and its exceptions come from the internal SDK.
        return this.internalSdk.verifyTan(userActionInfo, tanCode);
    }

    @Override
    public GetUserActionStatusResult getUserActionStatus(final UserActionInfo userActionInfo)
            throws IOException, AccessDeniedException, UserActionNotFoundException,
            SessionExpiredException, CertificatePinningFailedException {
        // Passed straight through to the internal SDK with the same user-action.
        return this.internalSdk.getUserActionStatus(userActionInfo);
    }

    @Override
    public void trackEvent(final UserActionInfo userActionInfo, final ETrackingEvent event, final String eventValue)
            throws IOException, AccessDeniedException, UserActionNotFoundException,
            SessionExpiredException, CertificatePinningFailedException {
        // Runs synchronously on the calling thread. TrackEventAsyncTask calls this method from
        // doInBackground and logs any exception it throws instead of rethrowing it.
        this.internalSdk.trackEvent(userActionInfo, event, eventValue);
    }

    @Override
    public IVideoCallStateListener createCall(final Activity context, final UserActionInfo userActionInfo, final VideoCallInfo videoCallInfo) throws CallcenterIsClosedException, VideoCallInfoExpiredException {
        // Forwarded to the internal SDK's own three-argument createCall, so the mute value for
        // this overload is chosen there, not here.
        return this.internalSdk.createCall(context, userActionInfo, videoCallInfo);
    }

    @Override
    public IVideoCallStateListener createCall(final Activity context, final UserActionInfo userActionInfo, final VideoCallInfo videoCallInfo, final boolean mute) throws CallcenterIsClosedException, VideoCallInfoExpiredException {
        // mute is passed on unchanged to the internal SDK.
        return this.internalSdk.createCall(context, userActionInfo, videoCallInfo, mute);
    }

}
