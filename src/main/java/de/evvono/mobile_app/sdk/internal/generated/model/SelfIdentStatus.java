/*
 * Status response of the self identification that Gson fills from JSON: a required StatusEnum, the
 * CurrentStepEnum, a session token, a success flag, a message and three Boolean switches, all read
 * through getters with no setters. Both nested enums carry their own Gson adapters, so each
 * travels as its plain string value, and any value not listed makes the whole response fail to
 * parse through fromValue. The Boolean fields are boxed, so each may be null when its key is
 * absent, which is distinct from false. equals, hashCode and toString cover all eight fields in
 * one fixed order.
 */
package de.evvono.mobile_app.sdk.internal.generated.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import io.swagger.annotations.ApiModelProperty;

import java.io.IOException;
import java.util.Objects;

/**
 * SelfIdentStatus
 */
public class SelfIdentStatus {
  /**
   * Status of the self identification. Each constant is named like its JSON value.
   */
  @JsonAdapter(StatusEnum.Adapter.class)
  public enum StatusEnum {
    VALID("VALID"),
    INVALID_RECOGNITION("INVALID_RECOGNITION"),
    INVALID_SELF_IDENT("INVALID_SELF_IDENT"),
    DOCUMENT_EXPIRED("DOCUMENT_EXPIRED"),
    PAGE_MISSING("PAGE_MISSING"),
    PORTRAIT_MISSING("PORTRAIT_MISSING"),
    ERROR("ERROR"),
    FATAL_ERROR("FATAL_ERROR"),
    USER_ACTION_EXPIRED("USER_ACTION_EXPIRED");

    private String value;

    StatusEnum(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }

    /**
     * Matches the exact, case-sensitive JSON value. An unknown value or null throws
     * IllegalArgumentException, so the whole parse fails.
     */
    public static StatusEnum fromValue(String value) {
      for (StatusEnum b : StatusEnum.values()) {
        if (b.value.equals(value)) {
          return b;
        }
      }
      throw new IllegalArgumentException("Unexpected value '" + value + "'");
    }

    /**
     * Tied to StatusEnum by the JsonAdapter annotation, so Gson reads and writes the status
     * through it wherever the type appears.
     */
    public static class Adapter extends TypeAdapter<StatusEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final StatusEnum enumeration) throws IOException {
        // Writes the constant's string value, for example DOCUMENT_EXPIRED as "DOCUMENT_EXPIRED".
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public StatusEnum read(final JsonReader jsonReader) throws IOException {
        // A JSON null makes nextString throw before fromValue sees it; a string value goes through
        // fromValue's exact match.
        return StatusEnum.fromValue(jsonReader.nextString());
      }
    }
  }

  /**
   * Current step of the self identification. Each constant is named like its JSON value.
   */
  @JsonAdapter(CurrentStepEnum.Adapter.class)
  public enum CurrentStepEnum {
    PASS("PASS"),
    PORTRAIT("PORTRAIT"),
    FINISHED("FINISHED"),
    VIDEO_IDENT("VIDEO_IDENT");

    private String value;

    CurrentStepEnum(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }

    /**
     * Matches the exact, case-sensitive JSON value. An unknown value or null throws
     * IllegalArgumentException, so the whole parse fails.
     */
    public static CurrentStepEnum fromValue(String value) {
      for (CurrentStepEnum b : CurrentStepEnum.values()) {
        if (b.value.equals(value)) {
          return b;
        }
      }
      throw new IllegalArgumentException("Unexpected value '" + value + "'");
    }

    /**
     * Same scheme as the status adapter: bound by the JsonAdapter annotation and mapping each step
     * to and from its string value.
     */
    public static class Adapter extends TypeAdapter<CurrentStepEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final CurrentStepEnum enumeration) throws IOException {
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public CurrentStepEnum read(final JsonReader jsonReader) throws IOException {
        // For example a lower-case "pass" does not match PASS, so reading it throws.
        return CurrentStepEnum.fromValue(jsonReader.nextString());
      }
    }
  }

  public static final String SERIALIZED_NAME_STATUS = "status";
  /**
   * Gson leaves this null when the key is absent, even though the getter's annotation marks it as
   * required.
   */
  @SerializedName(SERIALIZED_NAME_STATUS)
  private StatusEnum status;

  public static final String SERIALIZED_NAME_CURRENT_STEP = "currentStep";
  @SerializedName(SERIALIZED_NAME_CURRENT_STEP)
  private CurrentStepEnum currentStep;

  public static final String SERIALIZED_NAME_SESSION_TOKEN = "sessionToken";
  @SerializedName(SERIALIZED_NAME_SESSION_TOKEN)
  private String sessionToken;

  public static final String SERIALIZED_NAME_SUCCESS = "success";
  /**
   * Boxed Boolean: null when the key is absent, so unboxing it directly throws
   * NullPointerException when the response had no success value.
   */
  @SerializedName(SERIALIZED_NAME_SUCCESS)
  private Boolean success;

  public static final String SERIALIZED_NAME_MESSAGE = "message";
  @SerializedName(SERIALIZED_NAME_MESSAGE)
  private String message;

  public static final String SERIALIZED_NAME_LIVENESS_DETECTION_ENABLED = "livenessDetectionEnabled";
  /**
   * Like the other Boolean switches below it, this may be null, true or false; null means the
   * response carried no value.
   */
  @SerializedName(SERIALIZED_NAME_LIVENESS_DETECTION_ENABLED)
  private Boolean livenessDetectionEnabled;

  public static final String SERIALIZED_NAME_EXTRACT_PORTRAIT_FROM_PASS = "extractPortraitFromPass";
  @SerializedName(SERIALIZED_NAME_EXTRACT_PORTRAIT_FROM_PASS)
  private Boolean extractPortraitFromPass;

  public static final String SERIALIZED_NAME_RESCAN_OF_ID_DOCUMENT_ALLOWED = "rescanOfIdDocumentAllowed";
  @SerializedName(SERIALIZED_NAME_RESCAN_OF_ID_DOCUMENT_ALLOWED)
  private Boolean rescanOfIdDocumentAllowed;

  @ApiModelProperty(required = true, value = "")
  public StatusEnum getStatus() {
    // Returns null only when the response lacked the status key, since an unknown value fails the
    // parse instead.
    return status;
  }

  @ApiModelProperty(value = "")
  public CurrentStepEnum getCurrentStep() {
    // May be null when the response has no currentStep key.
    return currentStep;
  }

  @ApiModelProperty(value = "")
  public String getSessionToken() {
    return sessionToken;
  }

  @ApiModelProperty(value = "")
  public Boolean getSuccess() {
    return success;
  }

  @ApiModelProperty(value = "")
  public String getMessage() {
    return message;
  }

  @ApiModelProperty(value = "")
  public Boolean getLivenessDetectionEnabled() {
    return livenessDetectionEnabled;
  }

  @ApiModelProperty(value = "")
  public Boolean getExtractPortraitFromPass() {
    return extractPortraitFromPass;
  }

  @ApiModelProperty(value = "")
  public Boolean getRescanOfIdDocumentAllowed() {
    return rescanOfIdDocumentAllowed;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    SelfIdentStatus selfIdentStatus = (SelfIdentStatus) o;
    // All eight fields must match; enum fields compare by identity through their equals, and a
    // Boolean null differs from false.
    return Objects.equals(this.status, selfIdentStatus.status) &&
        Objects.equals(this.currentStep, selfIdentStatus.currentStep) &&
        Objects.equals(this.sessionToken, selfIdentStatus.sessionToken) &&
        Objects.equals(this.success, selfIdentStatus.success) &&
        Objects.equals(this.message, selfIdentStatus.message) &&
        Objects.equals(this.livenessDetectionEnabled, selfIdentStatus.livenessDetectionEnabled) &&
        Objects.equals(this.extractPortraitFromPass, selfIdentStatus.extractPortraitFromPass) &&
        Objects.equals(this.rescanOfIdDocumentAllowed, selfIdentStatus.rescanOfIdDocumentAllowed);
  }

  @Override
  public int hashCode() {
    // Eight fields in fixed order; with every field null the hash is 31 to the eighth power, which
    // overflows int and wraps to -1807454463.
    return Objects.hash(status, currentStep, sessionToken, success, message, livenessDetectionEnabled, extractPortraitFromPass, rescanOfIdDocumentAllowed);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class SelfIdentStatus {\n");
    // Enums print through their default toString, the constant name, which here is the same text
    // as the JSON value.
    sb.append("    status: ").append(toIndentedString(status)).append("\n");
    sb.append("    currentStep: ").append(toIndentedString(currentStep)).append("\n");
    sb.append("    sessionToken: ").append(toIndentedString(sessionToken)).append("\n");
    sb.append("    success: ").append(toIndentedString(success)).append("\n");
    sb.append("    message: ").append(toIndentedString(message)).append("\n");
    sb.append("    livenessDetectionEnabled: ").append(toIndentedString(livenessDetectionEnabled)).append("\n");
    sb.append("    extractPortraitFromPass: ").append(toIndentedString(extractPortraitFromPass)).append("\n");
    sb.append("    rescanOfIdDocumentAllowed: ").append(toIndentedString(rescanOfIdDocumentAllowed)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    // Boolean and enum fields never contain line breaks, so the replace only changes the message
    // or session token when they do.
    return o.toString().replace("\n", "\n    ");
  }
}
