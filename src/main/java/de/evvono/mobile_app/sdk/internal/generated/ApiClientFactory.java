/*
 * Turns one WebIdApiClientConfiguration into a ready ApiClient and supplies the values for two
 * request headers. getApiClient derives the base URL, then sets basic-auth credentials, timeouts
 * and certificate pinning on the client's builders. It also records the base URL that
 * getBaseUrlURI later returns.
 */
package de.evvono.mobile_app.sdk.internal.generated;

import de.evvono.mobile_app.sdk.internal.AppIdentifier;

import java.net.URI;
import java.util.concurrent.TimeUnit;

import okhttp3.CertificatePinner;

public final class ApiClientFactory {

  private static final String MOBILE_API_PATH = "mobile-app/v2/";

  private WebIdApiClientConfiguration apiClientConfiguration;

  /**
   * Stays null until getApiClient has run once, and each later call overwrites it.
   */
  private URI baseUrlURI;

  public ApiClientFactory(WebIdApiClientConfiguration apiClientConfiguration) {

    if(apiClientConfiguration == null)
      throw new IllegalArgumentException();
    this.apiClientConfiguration = apiClientConfiguration;
  }

  public ApiClient getApiClient(){

    // The trailing slash is added before the API path, because Retrofit rejects base URLs whose
    // path lacks one. For example, an environment path ending in /api becomes /api/mobile-app/v2/.
    String url = apiClientConfiguration.getEnvironment().getUrl().toString();
    if(!url.endsWith("/"))
      url = url + "/";

    this.baseUrlURI = URI.create(url + MOBILE_API_PATH);

    // The API key serves as the basic-auth password under the auth name "basicAuth", the only name
    // ApiClient accepts.
    ApiClient apiClient = new ApiClient("basicAuth",
            apiClientConfiguration.getUsername(),
            apiClientConfiguration.getApiKey());

    apiClient.getAdapterBuilder()
        .baseUrl(baseUrlURI.toString());

    //TimeOuts
    apiClient.getOkBuilder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS);

    //Certificate Pinning
    CertificatePinner certificatePinner = new CertificatePinner.Builder()
        .add(apiClientConfiguration.getEnvironment().getUrl().getHost(),
            apiClientConfiguration.getEnvironment().getPinningShaKeys())
        .build();

    // Pins are bound only to the environment URL's host, using the keys WebIdApiEnvironment
    // already filtered.
    apiClient.getOkBuilder().certificatePinner(certificatePinner);

    return apiClient;
  }

  public URI getBaseUrlURI() {
    return baseUrlURI;
  }

  public WebIdApiClientConfiguration getApiConfig(){
    return apiClientConfiguration;
  }

  public String getWebIdIdentifierHeader() {
    AppIdentifier appIdentifier = apiClientConfiguration.getWebIdAppIdentifierProvider().getAppIdentifier();
    // Joins six identifier values with commas in a fixed order, so a value that itself contains a
    // comma shifts the positions a reader would expect.
    return String.format("%s,%s,%s,%s,%s,%s",
        appIdentifier.getSdkVersion(),
        appIdentifier.getPlatformName(),
        appIdentifier.getPlatformVersion(),
        appIdentifier.getApplicationId(),
        appIdentifier.getApplicationVersion(),
        appIdentifier.getDeviceName());
  }

  /**
   * Fetches a fresh AppIdentifier on each call, as the identifier header does.
   */
  public String getAcceptedLanguageHeader() {
    return apiClientConfiguration.getWebIdAppIdentifierProvider().getAppIdentifier().getDeviceLanguage();
  }
}
