/*
 * Retrofit service interface in which each method maps to one HTTP call on the user action named
 * by the actionId path segment. Each returns an unexecuted Call that the caller runs with execute
 * or enqueue. Every method sends the app identifier, language and session token as headers, but
 * the parameter order differs between methods. Arguments must therefore be matched by position
 * against each signature. Bodies are written and responses parsed by the converters registered on
 * the Retrofit instance.
 */
package de.evvono.mobile_app.sdk.internal.generated.api;

import de.evvono.mobile_app.sdk.internal.generated.model.GetUserActionAppointmentSlotsResult;
import de.evvono.mobile_app.sdk.internal.generated.model.GetUserActionDocumentResult;
import de.evvono.mobile_app.sdk.internal.generated.model.GetUserActionInternalConfigurationResult;
import de.evvono.mobile_app.sdk.internal.generated.model.GetUserActionTermsResult;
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
import de.evvono.mobile_app.sdk.internal.generated.model.PutSelfIdentPassStepParams;
import de.evvono.mobile_app.sdk.internal.generated.model.PutSelfIdentPortraitStepParams;
import de.evvono.mobile_app.sdk.internal.generated.model.SelfIdentStatus;
import de.evvono.mobile_app.sdk.internal.generated.model.SelfIdentStepResult;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * Internal user-action calls (configuration, legal terms, TAN, appointments, self ident and
 * document signing). Paths are relative to the base URL, which already ends in "mobile-app/v2/".
 * A null header value is left out of the request; a POST without body sends an empty one.
 */
public interface InternalApi {

  /**
   * Here the session token comes before Accept-Language, unlike most methods below. Swapping the
   * two String arguments still compiles but sends each value under the wrong header.
   */
  @GET("user-actions/{actionId}/internal-configuration")
  Call<GetUserActionInternalConfigurationResult> userActionsActionIdInternalConfigurationGet(
    @Path("actionId") String actionId, @Header("X-App-Identifier") String xAppIdentifier, @Header("X-Session-Token") String xSessionToken, @Header("Accept-Language") String acceptLanguage
  );

  /**
   * Retrofit URL-encodes actionId into the path, so a value containing a slash stays one segment,
   * sent as %2F.
   */
  @GET("user-actions/{actionId}/terms")
  Call<GetUserActionTermsResult> userActionsActionIdTermsGet(
    @Path("actionId") String actionId, @Header("X-App-Identifier") String xAppIdentifier, @Header("Accept-Language") String acceptLanguage, @Header("X-Session-Token") String xSessionToken
  );

  /**
   * The body is a JSON array with one entry per legal term. The answer has no body.
   */
  @POST("user-actions/{actionId}/confirm-terms")
  Call<Void> userActionsActionIdConfirmTermsPost(
    @Path("actionId") String actionId, @Header("X-App-Identifier") String xAppIdentifier, @Body List<PostUserActionConfirmLegalTermsParams> body, @Header("Accept-Language") String acceptLanguage, @Header("X-Session-Token") String xSessionToken
  );

  /**
   * Unlike confirm-terms, the body is the last parameter here, after the session token.
   */
  @POST("user-actions/{actionId}/request-send-tan")
  Call<PostUserActionRequestSendTanResult> userActionsActionIdRequestSendTanPost(
    @Path("actionId") String actionId, @Header("X-App-Identifier") String xAppIdentifier, @Header("Accept-Language") String acceptLanguage, @Header("X-Session-Token") String xSessionToken, @Body PostUserActionRequestSendTanParams body
  );

  /**
   * A GET with headers only. On success the parsed result is the Call's body. A non-2xx status
   * leaves body() null and puts the payload in errorBody().
   */
  @GET("user-actions/{actionId}/appointment-slots")
  Call<GetUserActionAppointmentSlotsResult> userActionsActionIdAppointmentSlotsGet(
    @Path("actionId") String actionId, @Header("X-App-Identifier") String xAppIdentifier, @Header("Accept-Language") String acceptLanguage, @Header("X-Session-Token") String xSessionToken
  );

  /**
   * The body is third, between the app identifier and Accept-Language, the same position as in
   * confirm-terms.
   */
  @POST("user-actions/{actionId}/confirm-appointment")
  Call<PostConfirmAppointmentResult> userActionsActionIdConfirmAppointmentPost(
    @Path("actionId") String actionId, @Header("X-App-Identifier") String xAppIdentifier, @Body PostUserActionConfirmAppointmentParams body, @Header("Accept-Language") String acceptLanguage, @Header("X-Session-Token") String xSessionToken
  );

  /**
   * Answers with SelfIdentStatus, the same type the reset POST returns, so both results can go
   * through the same handling.
   */
  @GET("user-actions/{actionId}/self-ident")
  Call<SelfIdentStatus> userActionsActionIdSelfIdentGet(
    @Path("actionId") String actionId, @Header("X-App-Identifier") String xAppIdentifier, @Header("Accept-Language") String acceptLanguage, @Header("X-Session-Token") String xSessionToken
  );

  @POST("user-actions/{actionId}/self-ident/reset")
  Call<SelfIdentStatus> userActionsActionIdSelfIdentResetPost(
    @Path("actionId") String actionId, @Header("X-App-Identifier") String xAppIdentifier, @Header("Accept-Language") String acceptLanguage, @Header("X-Session-Token") String xSessionToken
  );

  /**
   * With Call<Void>, response.body() is null even on success, so only the status code shows
   * whether the switch was accepted.
   */
  @POST("user-actions/{actionId}/self-ident/switch-to-video-ident")
  Call<Void> userActionsActionIdSelfIdentSwitchToVideoIdentPost(
    @Path("actionId") String actionId, @Header("X-App-Identifier") String xAppIdentifier, @Header("Accept-Language") String acceptLanguage, @Header("X-Session-Token") String xSessionToken
  );

  /**
   * Answers with the generated model SelfIdentStepResult from the model package, not the class of
   * the same name in the internal package.
   */
  @PUT("user-actions/{actionId}/self-ident/pass-step")
  Call<SelfIdentStepResult> userActionsActionIdSelfIdentPassStepPut(
    @Path("actionId") String actionId, @Header("X-App-Identifier") String xAppIdentifier, @Body PutSelfIdentPassStepParams body, @Header("Accept-Language") String acceptLanguage, @Header("X-Session-Token") String xSessionToken
  );

  /**
   * Same shape as the pass step, with the same argument order. Only the path and the body type
   * differ.
   */
  @PUT("user-actions/{actionId}/self-ident/portrait-step")
  Call<SelfIdentStepResult> userActionsActionIdSelfIdentPortraitStepPut(
    @Path("actionId") String actionId, @Header("X-App-Identifier") String xAppIdentifier, @Body PutSelfIdentPortraitStepParams body, @Header("Accept-Language") String acceptLanguage, @Header("X-Session-Token") String xSessionToken
  );

  /**
   * A GET with headers only. Its argument order matches the appointment-slots and self-ident
   * reads.
   */
  @GET("user-actions/{actionId}/documents")
  Call<GetUserActionDocumentResult> userActionsActionIdDocumentsGet(
    @Path("actionId") String actionId, @Header("X-App-Identifier") String xAppIdentifier, @Header("Accept-Language") String acceptLanguage, @Header("X-Session-Token") String xSessionToken
  );

  /**
   * The body is last here, after the session token. Retrofit rejects a null body with
   * IllegalArgumentException when it builds the request.
   */
  @POST("user-actions/{actionId}/documents/request-send-session-tan")
  Call<PostUserActionDocumentRequestSendSessionTanResult> userActionsActionIdDocumentsRequestSendSessionTanPost(
    @Path("actionId") String actionId, @Header("X-App-Identifier") String xAppIdentifier, @Header("Accept-Language") String acceptLanguage, @Header("X-Session-Token") String xSessionToken, @Body PostUserActionDocumentsRequestSendSessionTanParams body
  );

  /**
   * The body is third, so the argument order differs from request-send-session-tan just above.
   */
  @POST("user-actions/{actionId}/documents/verify-session-tan")
  Call<PostUserActionDocumentVerifySessionTanResult> userActionsActionIdDocumentsVerifySessionTanPost(
    @Path("actionId") String actionId, @Header("X-App-Identifier") String xAppIdentifier, @Body PostUserActionDocumentVerifySessionTanParams body, @Header("Accept-Language") String acceptLanguage, @Header("X-Session-Token") String xSessionToken
  );

  /**
   * Starts the signing. The answer has no body.
   */
  @POST("user-actions/{actionId}/documents/start-signing")
  Call<Void> userActionsActionIdDocumentsStartSigningPost(
    @Path("actionId") String actionId, @Header("X-App-Identifier") String xAppIdentifier, @Header("Accept-Language") String acceptLanguage, @Header("X-Session-Token") String xSessionToken
  );

  @POST("user-actions/{actionId}/documents/request-send-signing-tan")
  Call<PostUserActionDocumentRequestSendSigningTanResult> userActionsActionIdDocumentsRequestSendSigningTanPost(
    @Path("actionId") String actionId, @Header("X-App-Identifier") String xAppIdentifier, @Header("Accept-Language") String acceptLanguage, @Header("X-Session-Token") String xSessionToken
  );

  /**
   * The body is third, after the app identifier, as in the other confirm calls.
   */
  @POST("user-actions/{actionId}/documents/confirm-signing")
  Call<PostUserActionDocumentConfirmSigningResult> userActionsActionIdDocumentsConfirmSigningPost(
    @Path("actionId") String actionId, @Header("X-App-Identifier") String xAppIdentifier, @Body PostUserActionDocumentsConfirmSigningParams body, @Header("Accept-Language") String acceptLanguage, @Header("X-Session-Token") String xSessionToken
  );

  /**
   * Declared to return a JSON result object, not File, so the Gson converter parses it and
   * CustomFileConverterFactory is not involved.
   */
  @POST("user-actions/{actionId}/documents/download-signed")
  Call<PostUserActionSignedDocumentResult> userActionsActionIdDocumentsDownloadSignedPost(
    @Path("actionId") String actionId, @Header("X-App-Identifier") String xAppIdentifier, @Header("Accept-Language") String acceptLanguage, @Header("X-Session-Token") String xSessionToken
  );

  /**
   * Unlike download-signed, this call takes a body. Both answer with
   * PostUserActionSignedDocumentResult.
   */
  @POST("user-actions/{actionId}/documents/download-signed-without-session")
  Call<PostUserActionSignedDocumentResult> userActionsActionIdDocumentsDownloadSignedWithoutSessionPost(
    @Path("actionId") String actionId, @Header("X-App-Identifier") String xAppIdentifier, @Body PostUserActionDocumentDownloadSignedWithoutSessionParams body, @Header("Accept-Language") String acceptLanguage, @Header("X-Session-Token") String xSessionToken
  );
}
