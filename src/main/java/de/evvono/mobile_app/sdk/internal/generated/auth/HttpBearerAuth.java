/*
 * OkHttp interceptor that adds the bearer token last passed to setBearerToken.
 */
package de.evvono.mobile_app.sdk.internal.generated.auth;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds "Authorization: Bearer TOKEN" to every request that has no Authorization header yet, once a
 * token is set.
 */
public class HttpBearerAuth implements Interceptor {

  private String bearerToken;

  public void setBearerToken(String bearerToken) {
    this.bearerToken = bearerToken;
  }

  @Override
  public Response intercept(Chain chain) throws IOException {
    Request request = chain.request();
    // Setting the token back to null stops the header from being added. A request that already
    // carries Authorization is sent as it is.
    if (request.header("Authorization") == null && bearerToken != null) {
      request = request.newBuilder()
          .addHeader("Authorization", "Bearer " + bearerToken)
          .build();
    }
    return chain.proceed(request);
  }
}
