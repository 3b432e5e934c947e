/*
 * Wraps Retrofit's Gson converter factory around the Gson passed to create. Request bodies are
 * handed straight to it. Each response converter first checks for an empty body and only then
 * delegates.
 */
package de.evvono.mobile_app.sdk.internal.generated;

import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Gson conversion for every request and response body, using the ApiClient's Gson. A successful
 * answer with an empty body becomes null instead of a parse error.
 */
public class GsonCustomConverterFactory extends Converter.Factory {
  private final GsonConverterFactory gsonConverterFactory;

  private GsonCustomConverterFactory(Gson gson) {
    // Fails when the factory is built instead of on the first conversion.
    if (gson == null)
      throw new NullPointerException("gson == null");
    this.gsonConverterFactory = GsonConverterFactory.create(gson);
  }

  public static GsonCustomConverterFactory create(Gson gson) {
    return new GsonCustomConverterFactory(gson);
  }

  @Override
  public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
    // The delegate is looked up once per declared type, when Retrofit asks for the converter, and
    // not once per response.
    Converter<ResponseBody, ?> delegate = gsonConverterFactory.responseBodyConverter(type, annotations, retrofit);
    return (Converter<ResponseBody, Object>) body -> {
      // A Content-Length of 0 means no body. Closing it releases the connection, and null comes
      // back instead of a Gson error on empty input. An unknown length reports -1, so a chunked
      // response still goes to Gson.
      if (body.contentLength() == 0) {
        body.close();
        return null;
      }
      return delegate.convert(body);
    };
  }

  @Override
  public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
    return gsonConverterFactory.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
  }
}
