/*
 * Retrofit converter factory that streams a response body into a new temporary file for service
 * methods declared to return File.
 */
package de.evvono.mobile_app.sdk.internal.generated;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.Okio;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Saves a response body to a temporary file when a service method returns File. Other types are
 * left to the next converter factory.
 */
public class CustomFileConverterFactory extends Converter.Factory {

  public static CustomFileConverterFactory create() {
    return new CustomFileConverterFactory();
  }

  @Override
  public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
    // Returning null tells Retrofit to ask the next registered factory. Only an exact File return
    // type is handled here.
    if (!File.class.equals(type)) {
      return null;
    }
    return (Converter<ResponseBody, File>) body -> {
      // A null suffix gives a name such as download-123.tmp in the default temp directory. Nothing
      // here deletes the file after a successful write.
      File file = File.createTempFile("download-", null);
      try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
        sink.writeAll(body.source());
      } catch (IOException e) {
        file.delete();
        throw e;
      }
      return file;
    };
  }
}
