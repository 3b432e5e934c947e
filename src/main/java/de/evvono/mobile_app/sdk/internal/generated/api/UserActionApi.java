package de.evvono.mobile_app.sdk.internal.generated.api;

import de.evvono.mobile_app.sdk.internal.generated.model.GetUserActionResult;
import de.evvono.mobile_app.sdk.internal.generated.model.GetUserActionStatusResult;
import de.evvono.mobile_app.sdk.internal.generated.model.PostUserActionVerifyTanECheckParams;
import de.evvono.mobile_app.sdk.internal.generated.model.PostUserActionVerifyTanECheckResult;
import de.evvono.mobile_app.sdk.internal.generated.model.PostUserActionVerifyTanParams;
import de.evvono.mobile_app.sdk.internal.generated.model.PostUserActionVerifyTanResult;
import de.evvono.mobile_app.sdk.internal.generated.model.PutUserActionTrackingEventParams;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * Public user-action calls. Paths are relative to the base URL, which already ends in
 * "mobile-app/v2/". A null header value is left out of the request.
 */
public interface UserActionApi {

  /**
   * Loads the user action and its configuration.
   */
  @GET("user-actions/{actionId}")
  Call<GetUserActionResult> userActionsActionIdGet(
    @Path("actionId") String actionId, @Header("X-App-Identifier") String xAppIdentifier, @Header("X-Session-Token") String xSessionToken, @Header("Accept-Language") String acceptLanguage
  );

  /**
   * Returns the current status of the user action.
   */
  @GET("user-actions/{actionId}/status")
  Call<GetUserActionStatusResult> userActionsActionIdStatusGet(
    @Path("actionId") String actionId, @Header("X-App-Identifier") String xAppIdentifier, @Header("Accept-Language") String acceptLanguage, @Header("X-Session-Token") String xSessionToken
  );

  /**
   * Verifies the TAN of the identification.
   */
  @POST("user-actions/{actionId}/verify-tan")
  Call<PostUserActionVerifyTanResult> userActionsActionIdVerifyTanPost(
    @Path("actionId") String actionId, @Header("X-App-Identifier") String xAppIdentifier, @Body PostUserActionVerifyTanParams body, @Header("Accept-Language") String acceptLanguage, @Header("X-Session-Token") String xSessionToken
  );

  /**
   * Verifies the TAN sent by the eCheck.
   */
  @POST("user-actions/{actionId}/verify-tan-e-check")
  Call<PostUserActionVerifyTanECheckResult> userActionsActionIdVerifyTanECheckPost(
    @Path("actionId") String actionId, @Header("X-App-Identifier") String xAppIdentifier, @Body PostUserActionVerifyTanECheckParams body, @Header("Accept-Language") String acceptLanguage, @Header("X-Session-Token") String xSessionToken
  );

  /**
   * Records a tracking event. The answer has no body.
   */
  @PUT("user-actions/{actionId}/tracking-event")
  Call<Void> userActionsActionIdTrackingEventPut(
    @Path("actionId") String actionId, @Header("X-App-Identifier") String xAppIdentifier, @Body PutUserActionTrackingEventParams body, @Header("Accept-Language") String acceptLanguage, @Header("X-Session-Token") String xSessionToken
  );
}
