/*
 * OkHttp interceptor that adds the API key to every request passing through it. Depending on the
 * location given at construction, the key goes into a URL query parameter or a header. The key can
 * be set or changed at any time and applies to the next request.
 */
package de.evvono.mobile_app.sdk.internal.generated.auth;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the API key as a header or as a query parameter, named paramName. Nothing is added while
 * no key is set.
 */
public class ApiKeyAuth implements Interceptor {
  private final String location;
  private final String paramName;

  private String apiKey;

  /**
   * @param location "header" or "query"
   */
  public ApiKeyAuth(String location, String paramName) {
    this.location = location;
    this.paramName = paramName;
  }

  public void setApiKey(String apiKey) {
    this.apiKey = apiKey;
  }

  @Override
  public Response intercept(Chain chain) throws IOException {
    Request request = chain.request();
    // Requests pass through unchanged until setApiKey is given a non-null value. A location other
    // than "query" or "header" also leaves them unchanged.
    if (apiKey != null) {
      if ("query".equals(location)) {
        // addQueryParameter appends, so a URL that already has the parameter ends up with it
        // twice, for example ?key=a&key=b.
        HttpUrl url = request.url().newBuilder().addQueryParameter(paramName, apiKey).build();
        request = request.newBuilder().url(url).build();
      } else if ("header".equals(location)) {
        request = request.newBuilder().addHeader(paramName, apiKey).build();
      }
    }
    return chain.proceed(request);
  }
}
