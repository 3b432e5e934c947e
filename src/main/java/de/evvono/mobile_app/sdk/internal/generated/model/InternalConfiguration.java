/*
 * Holds a configuration record that Gson maps to and from JSON, with seven nullable fields whose
 * JSON keys come from the SERIALIZED_NAME constants. Callers fill it either through the chaining
 * methods, which assign a field and return the same instance, or through the plain setters. Both
 * write the same field, so the last call wins. The nested enum carries its own Gson adapter, so
 * the TAN mode travels as its wire string rather than as the constant name. equals, hashCode and
 * toString all walk the same seven fields, and toString relies on toIndentedString to nest child
 * objects.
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

public class InternalConfiguration {
  /**
   * Possible TAN (Transaction authentication number) mode for the first identification.
   */
  @JsonAdapter(FirstIdentTanModeEnum.Adapter.class)
  public enum FirstIdentTanModeEnum {
    /**
     * The string in parentheses is the JSON form, not the constant name. Adapter writes and reads
     * this string, so renaming a constant keeps the wire format, while changing the string changes
     * what is written and accepted.
     */
    VIA_2ND_FACTOR("TAN_VIA_2ND_FACTOR"),
    
    SKIPPED("TAN_SKIPPED");

    /**
     * Set once by the constructor and only read afterwards.
     */
    private String value;

    FirstIdentTanModeEnum(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }

    /**
     * Linear search over all constants, comparing exact, case-sensitive strings. "TAN_SKIPPED"
     * gives SKIPPED, while "tan_skipped" or "SKIPPED" match nothing and reach the exception. For
     * null, equals(null) is false for each constant, so it also throws, with the message
     * Unexpected value 'null'.
     */
    public static FirstIdentTanModeEnum fromValue(String value) {
      for (FirstIdentTanModeEnum b : FirstIdentTanModeEnum.values()) {
        if (b.value.equals(value)) {
          return b;
        }
      }
      throw new IllegalArgumentException("Unexpected value '" + value + "'");
    }

    /**
     * Converts between the enum and its wire string: write emits getValue() and read maps the
     * string back through fromValue, so an unknown JSON value makes read fail with
     * IllegalArgumentException.
     */
    public static class Adapter extends TypeAdapter<FirstIdentTanModeEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final FirstIdentTanModeEnum enumeration) throws IOException {
        // Writes the wire string rather than name(), so the output is exactly what read accepts
        // back.
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public FirstIdentTanModeEnum read(final JsonReader jsonReader) throws IOException {
        String value = jsonReader.nextString();
        return FirstIdentTanModeEnum.fromValue(value);
      }
    }
  }

  public static final String SERIALIZED_NAME_ECHECK = "echeck";
  @SerializedName(SERIALIZED_NAME_ECHECK)
  private ECheck echeck;

  public static final String SERIALIZED_NAME_IDENT_SCAN_INFO = "identScanInfo";
  @SerializedName(SERIALIZED_NAME_IDENT_SCAN_INFO)
  private IdentScanInfo identScanInfo;

  /**
   * Boxed Boolean, so a missing JSON key stays null and is distinct from false; unboxing that null
   * into a boolean throws NullPointerException.
   */
  public static final String SERIALIZED_NAME_DIGITAL_SIGNING_ENABLED = "digitalSigningEnabled";
  @SerializedName(SERIALIZED_NAME_DIGITAL_SIGNING_ENABLED)
  private Boolean digitalSigningEnabled;

  public static final String SERIALIZED_NAME_APPOINTMENT_INFO = "appointmentInfo";
  @SerializedName(SERIALIZED_NAME_APPOINTMENT_INFO)
  private AppointmentInfo appointmentInfo;

  public static final String SERIALIZED_NAME_FIRST_IDENT_TAN_MODE = "firstIdentTanMode";
  @SerializedName(SERIALIZED_NAME_FIRST_IDENT_TAN_MODE)
  private FirstIdentTanModeEnum firstIdentTanMode;

  public static final String SERIALIZED_NAME_WAIT_UNTIL_CONFIRMED_BY_AGENT = "waitUntilConfirmedByAgent";
  @SerializedName(SERIALIZED_NAME_WAIT_UNTIL_CONFIRMED_BY_AGENT)
  private Boolean waitUntilConfirmedByAgent;

  public static final String SERIALIZED_NAME_HINT = "hint";
  @SerializedName(SERIALIZED_NAME_HINT)
  private Hint hint;


  /**
   * Chaining form of setEcheck: assigns and returns this, so calls can be strung together, e.g.
   * new InternalConfiguration().echeck(e).hint(h).
   */
  public InternalConfiguration echeck(ECheck echeck) {
    
    this.echeck = echeck;
    return this;
  }

   /**
   * Get echeck
   * @return echeck
  **/
  @ApiModelProperty(value = "")
  public ECheck getEcheck() {
    return echeck;
  }

  public void setEcheck(ECheck echeck) {
    this.echeck = echeck;
  }


  public InternalConfiguration identScanInfo(IdentScanInfo identScanInfo) {
    
    this.identScanInfo = identScanInfo;
    return this;
  }

   /**
   * Get identScanInfo
   * @return identScanInfo
  **/
  @ApiModelProperty(value = "")
  public IdentScanInfo getIdentScanInfo() {
    return identScanInfo;
  }

  public void setIdentScanInfo(IdentScanInfo identScanInfo) {
    this.identScanInfo = identScanInfo;
  }


  public InternalConfiguration digitalSigningEnabled(Boolean digitalSigningEnabled) {
    
    this.digitalSigningEnabled = digitalSigningEnabled;
    return this;
  }

   /**
   * [optional] &#x60;true&#x60; if digital signing ist enabled, otherwise &#x60;false&#x60;. 
   * @return digitalSigningEnabled
  **/
  @ApiModelProperty(value = "[optional] `true` if digital signing ist enabled, otherwise `false`. ")
  public Boolean getDigitalSigningEnabled() {
    return digitalSigningEnabled;
  }

  public void setDigitalSigningEnabled(Boolean digitalSigningEnabled) {
    this.digitalSigningEnabled = digitalSigningEnabled;
  }


  public InternalConfiguration appointmentInfo(AppointmentInfo appointmentInfo) {
    
    this.appointmentInfo = appointmentInfo;
    return this;
  }

   /**
   * Get appointmentInfo
   * @return appointmentInfo
  **/
  @ApiModelProperty(value = "")
  public AppointmentInfo getAppointmentInfo() {
    return appointmentInfo;
  }

  public void setAppointmentInfo(AppointmentInfo appointmentInfo) {
    this.appointmentInfo = appointmentInfo;
  }


  /**
   * Marked required only in the API annotation; nothing here rejects null, so a record read from
   * JSON without this key keeps null.
   */
  public InternalConfiguration firstIdentTanMode(FirstIdentTanModeEnum firstIdentTanMode) {
    
    this.firstIdentTanMode = firstIdentTanMode;
    return this;
  }

   /**
   * Possible TAN (Transaction authentication number) mode for the first identification. 
   * @return firstIdentTanMode
  **/
  @ApiModelProperty(required = true, value = "Possible TAN (Transaction authentication number) mode for the first identification. ")
  public FirstIdentTanModeEnum getFirstIdentTanMode() {
    return firstIdentTanMode;
  }

  public void setFirstIdentTanMode(FirstIdentTanModeEnum firstIdentTanMode) {
    this.firstIdentTanMode = firstIdentTanMode;
  }


  /**
   * Also required only by annotation: the field has three states, null when absent plus true and
   * false, and callers must handle null before unboxing.
   */
  public InternalConfiguration waitUntilConfirmedByAgent(Boolean waitUntilConfirmedByAgent) {
    
    this.waitUntilConfirmedByAgent = waitUntilConfirmedByAgent;
    return this;
  }

   /**
   * Whether the process should be halted until agent confirms the user after TAN has been verified. 
   * @return waitUntilConfirmedByAgent
  **/
  @ApiModelProperty(required = true, value = "Whether the process should be halted until agent confirms the user after TAN has been verified. ")
  public Boolean getWaitUntilConfirmedByAgent() {
    return waitUntilConfirmedByAgent;
  }

  public void setWaitUntilConfirmedByAgent(Boolean waitUntilConfirmedByAgent) {
    this.waitUntilConfirmedByAgent = waitUntilConfirmedByAgent;
  }


  public InternalConfiguration hint(Hint hint) {
    
    this.hint = hint;
    return this;
  }

   /**
   * Get hint
   * @return hint
  **/
  @ApiModelProperty(value = "")
  public Hint getHint() {
    return hint;
  }

  public void setHint(Hint hint) {
    this.hint = hint;
  }


  /**
   * Two instances are equal only when they have the same class and all seven fields match by
   * Objects.equals, which treats two nulls as equal. A subclass instance is never equal to a plain
   * one because of the getClass check.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    InternalConfiguration internalConfiguration = (InternalConfiguration) o;
    return Objects.equals(this.echeck, internalConfiguration.echeck) &&
        Objects.equals(this.identScanInfo, internalConfiguration.identScanInfo) &&
        Objects.equals(this.digitalSigningEnabled, internalConfiguration.digitalSigningEnabled) &&
        Objects.equals(this.appointmentInfo, internalConfiguration.appointmentInfo) &&
        Objects.equals(this.firstIdentTanMode, internalConfiguration.firstIdentTanMode) &&
        Objects.equals(this.waitUntilConfirmedByAgent, internalConfiguration.waitUntilConfirmedByAgent) &&
        Objects.equals(this.hint, internalConfiguration.hint);
  }

  /**
   * Hashes the same seven fields that equals compares, keeping equal objects on equal hashes.
   * Because the fields are mutable, changing one after the object is used as a hash set entry or
   * map key changes its hash.
   */
  @Override
  public int hashCode() {
    return Objects.hash(echeck, identScanInfo, digitalSigningEnabled, appointmentInfo, firstIdentTanMode, waitUntilConfirmedByAgent, hint);
  }

  @Override
  public String toString() {
    // Prints one field per line with a four-space indent; nested objects go through
    // toIndentedString so their own lines shift further right.
    StringBuilder sb = new StringBuilder();
    sb.append("class InternalConfiguration {\n");
    
    sb.append("    echeck: ").append(toIndentedString(echeck)).append("\n");
    sb.append("    identScanInfo: ").append(toIndentedString(identScanInfo)).append("\n");
    sb.append("    digitalSigningEnabled: ").append(toIndentedString(digitalSigningEnabled)).append("\n");
    sb.append("    appointmentInfo: ").append(toIndentedString(appointmentInfo)).append("\n");
    sb.append("    firstIdentTanMode: ").append(toIndentedString(firstIdentTanMode)).append("\n");
    sb.append("    waitUntilConfirmedByAgent: ").append(toIndentedString(waitUntilConfirmedByAgent)).append("\n");
    sb.append("    hint: ").append(toIndentedString(hint)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // Null becomes the text null instead of throwing. Otherwise each newline in the nested text
    // gets four spaces after it, e.g. "a\nb" turns into "a\n    b", so a child's inner lines sit
    // under the parent's field.
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

}
