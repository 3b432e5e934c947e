/*
 * Snapshot of a user action's progress: ident state, precheck state, signature state, two TAN
 * states, a mismatch flag, remaining ident tries, three link strings and a nested VideoCallInfo.
 * Gson fills the private fields by their @SerializedName keys, and each enum field goes through
 * its nested TypeAdapter, which maps the JSON string to the constant with the identical value and
 * throws for anything else, aborting the whole parse. TanStateEnum serves both identTanState and
 * qesSigningTanState. Only getters exist; equals, hashCode and toString cover all eleven fields,
 * including the nested object.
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
 * UserActionStatus
 */
public class UserActionStatus {
  /**
   * State of the identification. Each constant is named like its JSON value.
   */
  @JsonAdapter(IdentStateEnum.Adapter.class)
  public enum IdentStateEnum {
    /**
     * A JSON string not among these thirteen values makes the whole status fail to parse, so every
     * state the data can carry must be listed here with its exact spelling.
     */
    TAN_PENDING("TAN_PENDING"),
    VIDEOCALL_PENDING("VIDEOCALL_PENDING"),
    AGENT_EDITING("AGENT_EDITING"),
    SUCCESSFUL("SUCCESSFUL"),
    UNSUCCESSFUL("UNSUCCESSFUL"),
    CANCELED("CANCELED"),
    EXPIRED("EXPIRED"),
    ECHECK_PENDING("ECHECK_PENDING"),
    PRECHECK_PENDING("PRECHECK_PENDING"),
    AUTO_IDENT_PENDING("AUTO_IDENT_PENDING"),
    EID_PENDING_AUTHADA("EID_PENDING_AUTHADA"),
    LEGAL_TERMS_CONFIRMATION_REQUIRED("LEGAL_TERMS_CONFIRMATION_REQUIRED"),
    NOT_SUPPORTED("NOT_SUPPORTED");

    private String value;

    IdentStateEnum(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }

    /**
     * Matches the exact, case-sensitive JSON value. An unknown value or null throws
     * IllegalArgumentException, so the whole parse fails.
     */
    public static IdentStateEnum fromValue(String value) {
      // Example: "NOT_SUPPORTED" is found only after twelve misses as the last constant;
      // "not_supported" matches nothing and throws.
      for (IdentStateEnum b : IdentStateEnum.values()) {
        if (b.value.equals(value)) {
          return b;
        }
      }
      throw new IllegalArgumentException("Unexpected value '" + value + "'");
    }

    public static class Adapter extends TypeAdapter<IdentStateEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final IdentStateEnum enumeration) throws IOException {
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public IdentStateEnum read(final JsonReader jsonReader) throws IOException {
        return IdentStateEnum.fromValue(jsonReader.nextString());
      }
    }
  }

  /**
   * State of the identification precheck. Each constant is named like its JSON value.
   */
  @JsonAdapter(IdentPrecheckStateEnum.Adapter.class)
  public enum IdentPrecheckStateEnum {
    /**
     * A separate type from IdentStateEnum although both have SUCCESSFUL and UNSUCCESSFUL;
     * IdentStateEnum.SUCCESSFUL.equals(IdentPrecheckStateEnum.SUCCESSFUL) is false, so compare
     * each field against its own enum.
     */
    PENDING("PENDING"),
    SUCCESSFUL("SUCCESSFUL"),
    UNSUCCESSFUL("UNSUCCESSFUL");

    private String value;

    IdentPrecheckStateEnum(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }

    /**
     * Matches the exact, case-sensitive JSON value. An unknown value or null throws
     * IllegalArgumentException, so the whole parse fails.
     */
    public static IdentPrecheckStateEnum fromValue(String value) {
      // Example: "PENDING" matches at once; "UNSUCCESSFUL" after two misses; "FAILED" reaches the
      // throw.
      for (IdentPrecheckStateEnum b : IdentPrecheckStateEnum.values()) {
        if (b.value.equals(value)) {
          return b;
        }
      }
      throw new IllegalArgumentException("Unexpected value '" + value + "'");
    }

    public static class Adapter extends TypeAdapter<IdentPrecheckStateEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final IdentPrecheckStateEnum enumeration) throws IOException {
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public IdentPrecheckStateEnum read(final JsonReader jsonReader) throws IOException {
        return IdentPrecheckStateEnum.fromValue(jsonReader.nextString());
      }
    }
  }

  /**
   * State of the qualified electronic signature. Each constant is named like its JSON value.
   */
  @JsonAdapter(QesStateEnum.Adapter.class)
  public enum QesStateEnum {
    /**
     * SUCCESSFUL, CANCELED and EXPIRED here are distinct from the same-named IdentStateEnum
     * constants, even though the JSON strings are identical.
     */
    NOT_APPLICABLE("NOT_APPLICABLE"),
    DOCUMENT_MISSING("DOCUMENT_MISSING"),
    PENDING("PENDING"),
    SUCCESSFUL("SUCCESSFUL"),
    CANCELED("CANCELED"),
    EXPIRED("EXPIRED");

    private String value;

    QesStateEnum(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }

    /**
     * Matches the exact, case-sensitive JSON value. An unknown value or null throws
     * IllegalArgumentException, so the whole parse fails.
     */
    public static QesStateEnum fromValue(String value) {
      // Example: "DOCUMENT_MISSING" matches on the second iteration; "MISSING" matches no constant
      // and throws.
      for (QesStateEnum b : QesStateEnum.values()) {
        if (b.value.equals(value)) {
          return b;
        }
      }
      throw new IllegalArgumentException("Unexpected value '" + value + "'");
    }

    public static class Adapter extends TypeAdapter<QesStateEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final QesStateEnum enumeration) throws IOException {
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public QesStateEnum read(final JsonReader jsonReader) throws IOException {
        return QesStateEnum.fromValue(jsonReader.nextString());
      }
    }
  }

  /**
   * State of a TAN; used by identTanState and qesSigningTanState. Each constant is named like its JSON value.
   */
  @JsonAdapter(TanStateEnum.Adapter.class)
  public enum TanStateEnum {
    /**
     * Reordering these constants changes ordinal() and compareTo results, though not the JSON
     * text, which comes from the value strings.
     */
    NOT_SET("NOT_SET"),
    SET("SET"),
    SET_AND_VERIFIED("SET_AND_VERIFIED");

    private String value;

    TanStateEnum(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }

    /**
     * Matches the exact, case-sensitive JSON value. An unknown value or null throws
     * IllegalArgumentException, so the whole parse fails.
     */
    public static TanStateEnum fromValue(String value) {
      // Example: "SET" matches on the second iteration, not on SET_AND_VERIFIED, because equals
      // needs the whole string to match.
      for (TanStateEnum b : TanStateEnum.values()) {
        if (b.value.equals(value)) {
          return b;
        }
      }
      throw new IllegalArgumentException("Unexpected value '" + value + "'");
    }

    public static class Adapter extends TypeAdapter<TanStateEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final TanStateEnum enumeration) throws IOException {
        // Both TAN fields share this adapter, so they use the same strings in JSON.
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public TanStateEnum read(final JsonReader jsonReader) throws IOException {
        return TanStateEnum.fromValue(jsonReader.nextString());
      }
    }
  }

  /**
   * identState, qesState, identTanState and webidEntryLink are marked required below, but that is
   * documentation only; Gson leaves any of them null when its key is missing.
   */
  public static final String SERIALIZED_NAME_IDENT_STATE = "identState";
  @SerializedName(SERIALIZED_NAME_IDENT_STATE)
  private IdentStateEnum identState;

  public static final String SERIALIZED_NAME_IDENT_PRECHECK_STATE = "identPrecheckState";
  @SerializedName(SERIALIZED_NAME_IDENT_PRECHECK_STATE)
  private IdentPrecheckStateEnum identPrecheckState;

  public static final String SERIALIZED_NAME_QES_STATE = "qesState";
  @SerializedName(SERIALIZED_NAME_QES_STATE)
  private QesStateEnum qesState;

  public static final String SERIALIZED_NAME_IDENT_TAN_STATE = "identTanState";
  /**
   * Same enum type as qesSigningTanState; only the JSON key tells the two apart.
   */
  @SerializedName(SERIALIZED_NAME_IDENT_TAN_STATE)
  private TanStateEnum identTanState;

  public static final String SERIALIZED_NAME_QES_SIGNING_TAN_STATE = "qesSigningTanState";
  @SerializedName(SERIALIZED_NAME_QES_SIGNING_TAN_STATE)
  private TanStateEnum qesSigningTanState;

  public static final String SERIALIZED_NAME_MISMATCH = "mismatch";
  /**
   * Boolean object; an absent key gives null, so unboxing it in a condition throws
   * NullPointerException, while Boolean.TRUE.equals(getMismatch()) treats null as false.
   */
  @SerializedName(SERIALIZED_NAME_MISMATCH)
  private Boolean mismatch;

  public static final String SERIALIZED_NAME_IDENT_TRIES_LEFT = "identTriesLeft";
  /**
   * Integer object; null when the key is missing, which differs from 0 tries left, and no range
   * check is applied, so a negative number is stored as sent.
   */
  @SerializedName(SERIALIZED_NAME_IDENT_TRIES_LEFT)
  private Integer identTriesLeft;

  public static final String SERIALIZED_NAME_IDENT_POST_PROCESS_CONTINUE_LINK = "identPostProcessContinueLink";
  /**
   * The three link fields are plain Strings; nothing here parses or validates them.
   */
  @SerializedName(SERIALIZED_NAME_IDENT_POST_PROCESS_CONTINUE_LINK)
  private String identPostProcessContinueLink;

  public static final String SERIALIZED_NAME_QES_POST_PROCESS_CONTINUE_LINK = "qesPostProcessContinueLink";
  @SerializedName(SERIALIZED_NAME_QES_POST_PROCESS_CONTINUE_LINK)
  private String qesPostProcessContinueLink;

  public static final String SERIALIZED_NAME_WEBID_ENTRY_LINK = "webidEntryLink";
  @SerializedName(SERIALIZED_NAME_WEBID_ENTRY_LINK)
  private String webidEntryLink;

  public static final String SERIALIZED_NAME_VIDEO_CALL_INFO = "videoCallInfo";
  /**
   * Parsed as a nested object; equals, hashCode and toString of this class call into it, so its
   * own implementations decide part of the result.
   */
  @SerializedName(SERIALIZED_NAME_VIDEO_CALL_INFO)
  private VideoCallInfo videoCallInfo;

  @ApiModelProperty(required = true, value = "")
  public IdentStateEnum getIdentState() {
    return identState;
  }

  @ApiModelProperty(value = "")
  public IdentPrecheckStateEnum getIdentPrecheckState() {
    return identPrecheckState;
  }

  @ApiModelProperty(required = true, value = "")
  public QesStateEnum getQesState() {
    return qesState;
  }

  @ApiModelProperty(required = true, value = "")
  public TanStateEnum getIdentTanState() {
    return identTanState;
  }

  @ApiModelProperty(value = "")
  public TanStateEnum getQesSigningTanState() {
    return qesSigningTanState;
  }

  @ApiModelProperty(value = "")
  public Boolean getMismatch() {
    return mismatch;
  }

  @ApiModelProperty(value = "")
  public Integer getIdentTriesLeft() {
    return identTriesLeft;
  }

  @ApiModelProperty(value = "")
  public String getIdentPostProcessContinueLink() {
    return identPostProcessContinueLink;
  }

  @ApiModelProperty(value = "")
  public String getQesPostProcessContinueLink() {
    return qesPostProcessContinueLink;
  }

  @ApiModelProperty(required = true, value = "")
  public String getWebidEntryLink() {
    return webidEntryLink;
  }

  @ApiModelProperty(value = "")
  public VideoCallInfo getVideoCallInfo() {
    return videoCallInfo;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Compares runtime classes, so a subclass instance never equals a plain UserActionStatus.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    UserActionStatus userActionStatus = (UserActionStatus) o;
    // All eleven fields compared with Objects.equals; enum constants compare by identity, the
    // nested videoCallInfo through its own equals.
    return Objects.equals(this.identState, userActionStatus.identState) &&
        Objects.equals(this.identPrecheckState, userActionStatus.identPrecheckState) &&
        Objects.equals(this.qesState, userActionStatus.qesState) &&
        Objects.equals(this.identTanState, userActionStatus.identTanState) &&
        Objects.equals(this.qesSigningTanState, userActionStatus.qesSigningTanState) &&
        Objects.equals(this.mismatch, userActionStatus.mismatch) &&
        Objects.equals(this.identTriesLeft, userActionStatus.identTriesLeft) &&
        Objects.equals(this.identPostProcessContinueLink, userActionStatus.identPostProcessContinueLink) &&
        Objects.equals(this.qesPostProcessContinueLink, userActionStatus.qesPostProcessContinueLink) &&
        Objects.equals(this.webidEntryLink, userActionStatus.webidEntryLink) &&
        Objects.equals(this.videoCallInfo, userActionStatus.videoCallInfo);
  }

  @Override
  public int hashCode() {
    // Same eleven fields as equals; Objects.hash accepts nulls, so a status with every field
    // missing still gets a fixed hash.
    return Objects.hash(identState, identPrecheckState, qesState, identTanState, qesSigningTanState, mismatch, identTriesLeft, identPostProcessContinueLink, qesPostProcessContinueLink, webidEntryLink, videoCallInfo);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class UserActionStatus {\n");
    sb.append("    identState: ").append(toIndentedString(identState)).append("\n");
    sb.append("    identPrecheckState: ").append(toIndentedString(identPrecheckState)).append("\n");
    sb.append("    qesState: ").append(toIndentedString(qesState)).append("\n");
    sb.append("    identTanState: ").append(toIndentedString(identTanState)).append("\n");
    sb.append("    qesSigningTanState: ").append(toIndentedString(qesSigningTanState)).append("\n");
    sb.append("    mismatch: ").append(toIndentedString(mismatch)).append("\n");
    sb.append("    identTriesLeft: ").append(toIndentedString(identTriesLeft)).append("\n");
    sb.append("    identPostProcessContinueLink: ").append(toIndentedString(identPostProcessContinueLink)).append("\n");
    sb.append("    qesPostProcessContinueLink: ").append(toIndentedString(qesPostProcessContinueLink)).append("\n");
    sb.append("    webidEntryLink: ").append(toIndentedString(webidEntryLink)).append("\n");
    // The nested object is printed through toIndentedString so its lines stay indented under this
    // block.
    sb.append("    videoCallInfo: ").append(toIndentedString(videoCallInfo)).append("\n");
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
    // Example: "x\ny\nz" becomes "x\n    y\n    z"; only the first line is left unindented because
    // the caller has already written the label before it.
    return o.toString().replace("\n", "\n    ");
  }
}
