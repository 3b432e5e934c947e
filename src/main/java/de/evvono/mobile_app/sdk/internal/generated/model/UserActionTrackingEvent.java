/*
 * Maps each tracked user-action event to the string it has in JSON. Because of the class
 * annotation, Gson uses the nested Adapter wherever this type appears. Writing emits getValue(),
 * and reading passes the next JSON string to fromValue. The two directions therefore round-trip
 * for every constant.
 */
package de.evvono.mobile_app.sdk.internal.generated.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Event of the app that is tracked for a user action. Each constant is named like its JSON value.
 */
@JsonAdapter(UserActionTrackingEvent.Adapter.class)
public enum UserActionTrackingEvent {
  CALL_INITIATED("CALL_INITIATED"),
  CALL_INTERRUPTED("CALL_INTERRUPTED"),
  CALL_HANG_UP_BY_USER("CALL_HANG_UP_BY_USER"),
  SHOW_SUCCESS_SCREEN("SHOW_SUCCESS_SCREEN"),
  SHOW_SUCCESS_SCREEN_WITH_REDIRECT("SHOW_SUCCESS_SCREEN_WITH_REDIRECT"),
  SHOW_CONTRACT_DOC_AVAILABLE_SCREEN("SHOW_CONTRACT_DOC_AVAILABLE_SCREEN"),
  SHOW_CONTRACT_DOC_MISSING_SCREEN("SHOW_CONTRACT_DOC_MISSING_SCREEN"),
  SHOW_REJECTED_SCREEN("SHOW_REJECTED_SCREEN"),
  SHOW_REJECTED_SCREEN_WITH_REDIRECT("SHOW_REJECTED_SCREEN_WITH_REDIRECT"),
  SUCCESS_REDIRECT_EXECUTED("SUCCESS_REDIRECT_EXECUTED"),
  SHOW_CERT_SCREEN_WITH_REDIRECT("SHOW_CERT_SCREEN_WITH_REDIRECT"),
  SHOW_PRECHECK_SCREEN("SHOW_PRECHECK_SCREEN"),
  SHOW_AUTOIDENT_SCREEN("SHOW_AUTOIDENT_SCREEN"),
  SHOW_DOCUMENT_LIST_SCREEN("SHOW_DOCUMENT_LIST_SCREEN"),
  SHOW_DOCUMENT_SIGNING_SUCCESS_SCREEN("SHOW_DOCUMENT_SIGNING_SUCCESS_SCREEN"),
  SHOW_DOCUMENT_SIGNING_SUCCESS_SCREEN_WITH_REDIRECT("SHOW_DOCUMENT_SIGNING_SUCCESS_SCREEN_WITH_REDIRECT"),
  SHOW_SIGNED_DOCUMENT_DOWNLOAD_SCREEN("SHOW_SIGNED_DOCUMENT_DOWNLOAD_SCREEN"),
  PERFORM_CONFIRM_LEGAL_TERMS_ACTION("PERFORM_CONFIRM_LEGAL_TERMS_ACTION"),
  PERFORM_DOWNLOAD_UNSIGNED_DOCUMENT_ACTION("PERFORM_DOWNLOAD_UNSIGNED_DOCUMENT_ACTION");

  /**
   * Set once by the constructor. fromValue compares against this string, not against name(), so
   * renaming a constant while keeping its argument still parses the old JSON string.
   */
  private String value;

  UserActionTrackingEvent(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }

  /**
   * Matches the exact, case-sensitive JSON value. An unknown value or null throws
   * IllegalArgumentException, so the whole parse fails.
   */
  public static UserActionTrackingEvent fromValue(String value) {
    // This is a linear scan over all 19 constants. For example, "CALL_INITIATED" matches the first
    // one and returns at once, while "call_initiated" matches none and falls through to the throw.
    for (UserActionTrackingEvent b : UserActionTrackingEvent.values()) {
      if (b.value.equals(value)) {
        return b;
      }
    }
    throw new IllegalArgumentException("Unexpected value '" + value + "'");
  }

  public static class Adapter extends TypeAdapter<UserActionTrackingEvent> {
    @Override
    public void write(final JsonWriter jsonWriter, final UserActionTrackingEvent enumeration) throws IOException {
      // Writes the plain string, so CALL_INITIATED becomes the JSON string "CALL_INITIATED" and
      // not an object.
      jsonWriter.value(enumeration.getValue());
    }

    @Override
    public UserActionTrackingEvent read(final JsonReader jsonReader) throws IOException {
      // A string that fromValue does not know ends the read with its IllegalArgumentException,
      // which is not an IOException.
      return UserActionTrackingEvent.fromValue(jsonReader.nextString());
    }
  }
}
