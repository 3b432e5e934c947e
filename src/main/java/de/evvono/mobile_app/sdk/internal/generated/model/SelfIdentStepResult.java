/*
 * Holds the JSON reply to one self-identification step, which Gson fills field by field through
 * the @SerializedName keys, with no constructor or setter involved. The two enum fields are read
 * and written through their nested TypeAdapters, which map a JSON string to the constant with the
 * identical value and abort the whole parse on any other string. Only getters are offered, so an
 * instance normally comes from deserialization and is read afterwards; equals, hashCode and
 * toString all cover the same six fields.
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
 * SelfIdentStepResult
 */
public class SelfIdentStepResult {
  /**
   * Status of the self identification. Each constant is named like its JSON value.
   */
  @JsonAdapter(StatusEnum.Adapter.class)
  public enum StatusEnum {
    /**
     * Each value string must stay identical to the JSON text, because both reading and writing go
     * through getValue and fromValue rather than through name().
     */
    VALID("VALID"),
    INVALID_RECOGNITION("INVALID_RECOGNITION"),
    INVALID_SELF_IDENT("INVALID_SELF_IDENT"),
    DOCUMENT_EXPIRED("DOCUMENT_EXPIRED"),
    PAGE_MISSING("PAGE_MISSING"),
    PORTRAIT_MISSING("PORTRAIT_MISSING"),
    ERROR("ERROR"),
    FATAL_ERROR("FATAL_ERROR"),
    USER_ACTION_EXPIRED("USER_ACTION_EXPIRED");

    /**
     * Wire text of the constant, set once in the constructor and never changed afterwards.
     */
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
      // Linear scan in declaration order; for example "ERROR" is found at the seventh constant,
      // while "Error" matches none and falls through to the throw.
      for (StatusEnum b : StatusEnum.values()) {
        if (b.value.equals(value)) {
          return b;
        }
      }
      throw new IllegalArgumentException("Unexpected value '" + value + "'");
    }

    public static class Adapter extends TypeAdapter<StatusEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final StatusEnum enumeration) throws IOException {
        // Writes the value string, not the constant name, so renaming a constant keeps the JSON
        // unchanged as long as its value stays.
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public StatusEnum read(final JsonReader jsonReader) throws IOException {
        // Hands the token text to fromValue, so the IllegalArgumentException for an unknown status
        // propagates out of the Gson call.
        return StatusEnum.fromValue(jsonReader.nextString());
      }
    }
  }

  /**
   * Next step of the self identification. Each constant is named like its JSON value.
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
      // Example: "VIDEO_IDENT" is matched only after PASS, PORTRAIT and FINISHED miss;
      // "video_ident" reaches the throw.
      for (CurrentStepEnum b : CurrentStepEnum.values()) {
        if (b.value.equals(value)) {
          return b;
        }
      }
      throw new IllegalArgumentException("Unexpected value '" + value + "'");
    }

    public static class Adapter extends TypeAdapter<CurrentStepEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final CurrentStepEnum enumeration) throws IOException {
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public CurrentStepEnum read(final JsonReader jsonReader) throws IOException {
        return CurrentStepEnum.fromValue(jsonReader.nextString());
      }
    }
  }

  /**
   * Public so other code can refer to the JSON key without repeating the literal; changing the
   * string changes the key Gson reads and writes for this field.
   */
  public static final String SERIALIZED_NAME_STATUS = "status";
  /**
   * Stays null when the key is absent, since Gson leaves fields not named in the JSON at their
   * default.
   */
  @SerializedName(SERIALIZED_NAME_STATUS)
  private StatusEnum status;

  public static final String SERIALIZED_NAME_CURRENT_STEP = "currentStep";
  @SerializedName(SERIALIZED_NAME_CURRENT_STEP)
  private CurrentStepEnum currentStep;

  public static final String SERIALIZED_NAME_QES_SESSION_TOKEN = "qesSessionToken";
  @SerializedName(SERIALIZED_NAME_QES_SESSION_TOKEN)
  private String qesSessionToken;

  /**
   * retryAllowed and success are Boolean objects, so an absent key gives null and unboxing one in
   * a condition throws NullPointerException; Boolean.TRUE.equals on the getter result treats null
   * as false.
   */
  public static final String SERIALIZED_NAME_RETRY_ALLOWED = "retryAllowed";
  @SerializedName(SERIALIZED_NAME_RETRY_ALLOWED)
  private Boolean retryAllowed;

  public static final String SERIALIZED_NAME_SUCCESS = "success";
  @SerializedName(SERIALIZED_NAME_SUCCESS)
  private Boolean success;

  public static final String SERIALIZED_NAME_MESSAGE = "message";
  @SerializedName(SERIALIZED_NAME_MESSAGE)
  private String message;

  /**
   * required = true is Swagger documentation only; Gson does not check it, so getStatus can still
   * return null when the reply lacks the key.
   */
  @ApiModelProperty(required = true, value = "")
  public StatusEnum getStatus() {
    return status;
  }

  @ApiModelProperty(value = "")
  public CurrentStepEnum getCurrentStep() {
    return currentStep;
  }

  @ApiModelProperty(value = "")
  public String getQesSessionToken() {
    return qesSessionToken;
  }

  @ApiModelProperty(value = "")
  public Boolean getRetryAllowed() {
    return retryAllowed;
  }

  @ApiModelProperty(value = "")
  public Boolean getSuccess() {
    return success;
  }

  @ApiModelProperty(value = "")
  public String getMessage() {
    return message;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Compares runtime classes rather than using instanceof, so an instance of a subclass never
    // equals a plain SelfIdentStepResult even with identical fields.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    SelfIdentStepResult selfIdentStepResult = (SelfIdentStepResult) o;
    return Objects.equals(this.status, selfIdentStepResult.status) &&
        Objects.equals(this.currentStep, selfIdentStepResult.currentStep) &&
        Objects.equals(this.qesSessionToken, selfIdentStepResult.qesSessionToken) &&
        Objects.equals(this.retryAllowed, selfIdentStepResult.retryAllowed) &&
        Objects.equals(this.success, selfIdentStepResult.success) &&
        Objects.equals(this.message, selfIdentStepResult.message);
  }

  @Override
  public int hashCode() {
    // Hashes exactly the fields equals compares, so equal objects get equal hashes; a field added
    // to one must be added to the other.
    return Objects.hash(status, currentStep, qesSessionToken, retryAllowed, success, message);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class SelfIdentStepResult {\n");
    // Each value goes through toIndentedString so a multi-line value keeps its inner lines under
    // this block's indentation.
    sb.append("    status: ").append(toIndentedString(status)).append("\n");
    sb.append("    currentStep: ").append(toIndentedString(currentStep)).append("\n");
    sb.append("    qesSessionToken: ").append(toIndentedString(qesSessionToken)).append("\n");
    sb.append("    retryAllowed: ").append(toIndentedString(retryAllowed)).append("\n");
    sb.append("    success: ").append(toIndentedString(success)).append("\n");
    sb.append("    message: ").append(toIndentedString(message)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // A null field prints as the word null instead of failing on toString.
    if (o == null) {
      return "null";
    }
    // Example: "a\nb" becomes "a\n    b"; the first line gets no extra spaces because the caller
    // has already written the label and indent before it.
    return o.toString().replace("\n", "\n    ");
  }
}
