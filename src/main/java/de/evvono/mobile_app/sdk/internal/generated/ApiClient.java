package de.evvono.mobile_app.sdk.internal.generated;

import de.evvono.mobile_app.sdk.impl.EWebIdSdkEnvironment;
import de.evvono.mobile_app.sdk.internal.generated.auth.ApiKeyAuth;
import de.evvono.mobile_app.sdk.internal.generated.auth.HttpBasicAuth;
import de.evvono.mobile_app.sdk.internal.generated.auth.HttpBearerAuth;

import java.text.DateFormat;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import org.threeten.bp.format.DateTimeFormatter;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds Retrofit services. Each registered auth interceptor is also added to okBuilder, so it
 * runs on every request of services created afterwards.
 */
public class ApiClient {

  private Map<String, Interceptor> apiAuthorizations = new LinkedHashMap<>();
  private OkHttpClient.Builder okBuilder;
  private Retrofit.Builder adapterBuilder;
  private JSON json;

  ApiClient() {
    createDefaultAdapter();
  }

  ApiClient(String[] authNames) {
    // Must run first, because createDefaultAdapter creates okBuilder and addAuthorization writes
    // to it.
    this();
    for (String authName : authNames) {
      // Only "basicAuth" is known. Any other name throws RuntimeException, and so does a repeated
      // name, through addAuthorization.
      if ("basicAuth".equals(authName)) {
        addAuthorization(authName, new HttpBasicAuth());
      } else {
        throw new RuntimeException("auth name \"" + authName + "\" not found in available auth names");
      }
    }
  }

  ApiClient(String authName) {
    this(new String[]{authName});
  }

  ApiClient(String authName, String apiKey) {
    this(authName);
    // Runs after this(authName) so the interceptor exists. setApiKey acts only on an ApiKeyAuth
    // entry.
    setApiKey(apiKey);
  }

  ApiClient(String authName, String username, String password) {
    this(authName);
    // The credentials go to the HttpBasicAuth registered by this(authName).
    setCredentials(username, password);
  }

  /**
   * Create the default JSON handler, HTTP client builder and Retrofit adapter
   */
  public void createDefaultAdapter() {

    // Calling this again replaces okBuilder. Interceptors added earlier are then no longer on it,
    // while apiAuthorizations still lists them.
    json = new JSON();
    okBuilder = new OkHttpClient.Builder();

    // The default base URL is production. ApiClientFactory sets its own on the adapter builder.
    String baseUrl = EWebIdSdkEnvironment.PRODUCTION.getUri().toString();
    if(!baseUrl.endsWith("/"))
      baseUrl = baseUrl + "/";

    // Retrofit tries converter factories in order. Scalars (String and primitives) come first, and
    // Gson comes last as the catch-all.
    adapterBuilder = new Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(ScalarsConverterFactory.create())
        .addConverterFactory(CustomFileConverterFactory.create())
        .addConverterFactory(GsonCustomConverterFactory.create(json.getGson()));
  }

  /**
   * Create service with custom adapter
   * @param serviceClass REST Client interface
   * @param <S> Service type
   * @return REST service
   */
  public <S> S createService(Class<S> serviceClass) {
    // Builds a new OkHttpClient from the builder on every call. Builder changes made afterwards
    // reach only services created later.
    return adapterBuilder.client(okBuilder.build()).build().create(serviceClass);
  }
  /**
   * Change date format
   * @param dateFormat Date format
   * @return Api client
   */
  public ApiClient setDateFormat(DateFormat dateFormat) {
    this.json.setDateFormat(dateFormat);
    return this;
  }

  /**
   * Change SQL date format
   * @param dateFormat SQL Date format
   * @return Api client
   */
  public ApiClient setSqlDateFormat(DateFormat dateFormat) {
    this.json.setSqlDateFormat(dateFormat);
    return this;
  }

  /**
   * Change OffsetDateTime format
   * @param dateFormat OffsetDateTime format
   * @return Api client
   */
  public ApiClient setOffsetDateTimeFormat(DateTimeFormatter dateFormat) {
    this.json.setOffsetDateTimeFormat(dateFormat);
    return this;
  }

  /**
   * Change LocalDate format
   * @param dateFormat LocalDate format
   * @return Api client
   */
  public ApiClient setLocalDateFormat(DateTimeFormatter dateFormat) {
    this.json.setLocalDateFormat(dateFormat);
    return this;
  }


  /**
   * Helper method to configure the first api key found
   * @param apiKey API key
   * @return Api client
   */
  public ApiClient setApiKey(String apiKey) {
    // The map is a LinkedHashMap unless replaced, so "first" means first registered. If no entry
    // matches, nothing changes.
    for (Interceptor apiAuthorization : apiAuthorizations.values()) {
      if (apiAuthorization instanceof ApiKeyAuth) {
        ApiKeyAuth keyAuth = (ApiKeyAuth) apiAuthorization;
        keyAuth.setApiKey(apiKey);
        break;
      }
    }
    return this;
  }

  /**
   * Helper method to configure the first bearer auth found
   * @param bearerToken OAuth2 bearer token
   * @return Api client
   */
  public ApiClient setBearerToken(String bearerToken) {
    // Same first-match rule as setApiKey.
    for (Interceptor apiAuthorization : apiAuthorizations.values()) {
      if (apiAuthorization instanceof HttpBearerAuth) {
        HttpBearerAuth apiKeyAuth = (HttpBearerAuth) apiAuthorization;
        apiKeyAuth.setBearerToken(bearerToken);
        break;
      }
    }
    return this;
  }

  /**
   * Helper method to configure the first basic auth found
   * @param username HTTPS basic auth username
   * @param password HTTPS basic auth password
   * @return Api client
   */
  public ApiClient setCredentials(String username, String password) {
    // Same first-match rule as setApiKey. The constructors register only HttpBasicAuth.
    for (Interceptor apiAuthorization : apiAuthorizations.values()) {
      if (apiAuthorization instanceof HttpBasicAuth) {
        HttpBasicAuth basicAuth = (HttpBasicAuth) apiAuthorization;
        basicAuth.setCredentials(username, password);
        break;
      }
    }
    return this;
  }

  /**
   * Add authorization
   * @param authName authName
   * @param authorization authorization
   * @return Api client
   */
  public ApiClient addAuthorization(String authName, Interceptor authorization) {
    // Names must be unique. The interceptor goes onto okBuilder at once, so it reaches only
    // clients built by later createService calls.
    if (apiAuthorizations.containsKey(authName)) {
      throw new RuntimeException("auth name \"" + authName + "\" already in api authorizations");
    }
    apiAuthorizations.put(authName, authorization);
    okBuilder.addInterceptor(authorization);
    return this;
  }

  /**
   * Get Api authorizations
   * @return Map of Api authorizations
   */
  public Map<String, Interceptor> getApiAuthorizations(){
    // Returns the live map. Changes to it are not mirrored in okBuilder.
    return apiAuthorizations;
  }

  /**
   * Set Api authorizations
   * @param apiAuthorizations Api authorizations
   * @return Api client
   */
  public ApiClient setApiAuthorizations(Map<String, Interceptor> apiAuthorizations) {
    // Replaces the map only. Interceptors already on okBuilder stay there.
    this.apiAuthorizations = apiAuthorizations;
    return this;
  }


  /**
   * Get Adapter Builder
   * @return Adapter builder
   */
  public Retrofit.Builder getAdapterBuilder() {
    return adapterBuilder;
  }

  /**
   * Set Adapter Builder
   * @param adapterBuilder Adapter builder
   * @return Api client
   */
  public ApiClient setAdapterBuilder(Retrofit.Builder adapterBuilder){
    this.adapterBuilder = adapterBuilder;
    return this;
  }


  /**
   * Get OK Http client builder
   * @return OK Http client builder
   */
  public OkHttpClient.Builder getOkBuilder() {
    return okBuilder;
  }

  /**
   * Add authorizations to OkBuilder
   * @param okBuilder ok builder
   */
  public void addAuthsToOkBuilder(OkHttpClient.Builder okBuilder) {
    for(Interceptor apiAuthorization: apiAuthorizations.values()) {
      okBuilder.addInterceptor(apiAuthorization);
    }
  }

  /**
   * Configure from existing okClient
   * @param okClient ok client
   */
  public void configureFromOkclient(OkHttpClient okClient) {
    // newBuilder starts from the given client's settings, and the registered auth interceptors are
    // appended after its own.
    this.okBuilder = okClient.newBuilder();
    addAuthsToOkBuilder(this.okBuilder);
  }
}
