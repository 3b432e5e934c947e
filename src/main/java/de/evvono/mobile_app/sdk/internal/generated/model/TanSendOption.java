/*
 * Lists the channels a TAN can be sent through and converts each to and from its JSON string
 * through the adapter named in @JsonAdapter, which Gson applies wherever this enum occurs. Reading
 * a channel string that matches no constant fails the parse through fromValue.
 */
package de.evvono.mobile_app.sdk.internal.generated.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Way in which a TAN is sent to the end user. Each constant is named like its JSON value.
 */
@JsonAdapter(TanSendOption.Adapter.class)
public enum TanSendOption {
  SMS("SMS"),
  EMAIL("EMAIL");

  private String value;

  TanSendOption(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }

  /**
   * Matches the exact, case-sensitive JSON value. An unknown value or null throws
   * IllegalArgumentException, so the whole parse fails.
   */
  public static TanSendOption fromValue(String value) {
    // Example: "EMAIL" matches on the second iteration; "email" misses both and reaches the throw.
    for (TanSendOption b : TanSendOption.values()) {
      if (b.value.equals(value)) {
        return b;
      }
    }
    throw new IllegalArgumentException("Unexpected value '" + value + "'");
  }

  public static class Adapter extends TypeAdapter<TanSendOption> {
    @Override
    public void write(final JsonWriter jsonWriter, final TanSendOption enumeration) throws IOException {
      // Writes getValue, so the JSON text stays the value string even if a constant is renamed.
      jsonWriter.value(enumeration.getValue());
    }

    @Override
    public TanSendOption read(final JsonReader jsonReader) throws IOException {
      return TanSendOption.fromValue(jsonReader.nextString());
    }
  }
}
