/*
 * Immutable set of connection inputs that ApiClientFactory reads: the app identifier provider,
 * target environment, username and API key.
 */
package de.evvono.mobile_app.sdk.internal.generated;

import de.evvono.mobile_app.sdk.internal.IAppIdentifierProvider;

public final class WebIdApiClientConfiguration {
  private final IAppIdentifierProvider webIdAppIdentifierProvider;
  private final WebIdApiEnvironment environment;
  private final String username;
  private final String apiKey;

  public WebIdApiClientConfiguration(IAppIdentifierProvider webIdAppIdentifierProvider, WebIdApiEnvironment environment, String username, String apiKey) {

    // All four arguments are checked in declaration order, and the first null one decides the
    // message. Only null is rejected, so empty username or key strings pass through to basic auth.
    if (webIdAppIdentifierProvider == null)
      throw new IllegalArgumentException("webIdAppIdentifierProvider cannot be null!");

    if (environment == null)
      throw new IllegalArgumentException("environmentUrl cannot be null!");

    if (username == null)
      throw new IllegalArgumentException("username cannot be null!");

    if (apiKey == null)
      throw new IllegalArgumentException("apiKey cannot be null!");

    this.webIdAppIdentifierProvider = webIdAppIdentifierProvider;
    this.environment = environment;
    this.username = username;
    this.apiKey = apiKey;
  }

  public IAppIdentifierProvider getWebIdAppIdentifierProvider() {
    return webIdAppIdentifierProvider;
  }

  public WebIdApiEnvironment getEnvironment() {
    return environment;
  }

  public String getUsername() {
    return username;
  }

  public String getApiKey() {
    return apiKey;
  }
}
