/*
 * OkHttp interceptor that adds Basic credentials, using the values last passed to setCredentials.
 */
package de.evvono.mobile_app.sdk.internal.generated.auth;

import java.io.IOException;

import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds "Authorization: Basic ..." to every request that has no Authorization header yet, once
 * both username and password are set.
 */
public class HttpBasicAuth implements Interceptor {

  private String username;
  private String password;

  public void setCredentials(String username, String password) {
    this.username = username;
    this.password = password;
  }

  @Override
  public Response intercept(Chain chain) throws IOException {
    Request request = chain.request();
    // An Authorization header already on the request takes precedence. Credentials.basic
    // Base64-encodes "username:password" using ISO-8859-1.
    if (request.header("Authorization") == null && username != null && password != null) {
      request = request.newBuilder()
          .addHeader("Authorization", Credentials.basic(username, password))
          .build();
    }
    return chain.proceed(request);
  }
}
