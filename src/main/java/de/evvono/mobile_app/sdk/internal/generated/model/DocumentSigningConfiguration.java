/*
 * Carries the settings a client uses around document signing: whether unsigned documents must be
 * read first, a download policy, a masked mobile number and a delay in seconds before a resend
 * area appears. Gson maps each field to the JSON key in its SERIALIZED_NAME constant. The nested
 * DownloadPolicyEnum carries its own adapter, so the policy travels as a plain string and is
 * turned back into a constant through fromValue. Fields are set through chaining methods that
 * return this or through void setters, and equals, hashCode and toString cover all four fields.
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
 * DocumentSigningConfiguration
 */

public class DocumentSigningConfiguration {
  /**
   * Download policy: NOT_ALLOWED = download not allowed in any case - ALLOWED = download allowed but optional - REQUIRED = download mandatory - REQUIRED_BEFORE_LEGAL_NOTICES = download mandatory before legal-notices may be confirmed 
   */
  @JsonAdapter(DownloadPolicyEnum.Adapter.class)
  public enum DownloadPolicyEnum {
    /**
     * Each constant's wire string equals its name, so the JSON text and the Java name stay alike,
     * but fromValue matches on this string and not on name().
     */
    NOT_ALLOWED("NOT_ALLOWED"),
    
    ALLOWED("ALLOWED"),
    
    REQUIRED("REQUIRED"),
    
    REQUIRED_BEFORE_LEGAL_NOTICES("REQUIRED_BEFORE_LEGAL_NOTICES");

    private String value;

    DownloadPolicyEnum(String value) {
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
     * Scans the constants in declaration order with case-sensitive equals, so "REQUIRED" returns
     * REQUIRED, while "required" or null matches nothing and ends in IllegalArgumentException.
     */
    public static DownloadPolicyEnum fromValue(String value) {
      for (DownloadPolicyEnum b : DownloadPolicyEnum.values()) {
        if (b.value.equals(value)) {
          return b;
        }
      }
      // During Gson parsing this exception escapes through Adapter.read, so an unknown policy
      // string fails the whole parse instead of leaving the field null.
      throw new IllegalArgumentException("Unexpected value '" + value + "'");
    }

    public static class Adapter extends TypeAdapter<DownloadPolicyEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final DownloadPolicyEnum enumeration) throws IOException {
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public DownloadPolicyEnum read(final JsonReader jsonReader) throws IOException {
        // Reading the raw text and handing it to fromValue keeps one lookup rule, shared with
        // direct callers of fromValue.
        String value = jsonReader.nextString();
        return DownloadPolicyEnum.fromValue(value);
      }
    }
  }

  /**
   * Gson uses these constants as JSON keys, so a Java field can be renamed without changing the
   * wire format as long as its constant stays the same.
   */
  public static final String SERIALIZED_NAME_CHECK_WHETHER_UNSIGNED_DOCUMENT_WAS_READ = "checkWhetherUnsignedDocumentWasRead";
  @SerializedName(SERIALIZED_NAME_CHECK_WHETHER_UNSIGNED_DOCUMENT_WAS_READ)
  private Boolean checkWhetherUnsignedDocumentWasRead;

  public static final String SERIALIZED_NAME_DOWNLOAD_POLICY = "downloadPolicy";
  @SerializedName(SERIALIZED_NAME_DOWNLOAD_POLICY)
  private DownloadPolicyEnum downloadPolicy;

  public static final String SERIALIZED_NAME_MOBILE_NUMBER_MASKED = "mobileNumberMasked";
  @SerializedName(SERIALIZED_NAME_MOBILE_NUMBER_MASKED)
  private String mobileNumberMasked;

  public static final String SERIALIZED_NAME_SECONDS_AFTER_RESEND_AREA_SHOULD_BE_SHOWN = "secondsAfterResendAreaShouldBeShown";
  @SerializedName(SERIALIZED_NAME_SECONDS_AFTER_RESEND_AREA_SHOULD_BE_SHOWN)
  private Integer secondsAfterResendAreaShouldBeShown;

  /**
   * A chaining setter that returns this, e.g. new
   * DocumentSigningConfiguration().downloadPolicy(DownloadPolicyEnum.ALLOWED).secondsAfterResendAreaShouldBeShown(30).
   */
  public DocumentSigningConfiguration checkWhetherUnsignedDocumentWasRead(Boolean checkWhetherUnsignedDocumentWasRead) {
    this.checkWhetherUnsignedDocumentWasRead = checkWhetherUnsignedDocumentWasRead;
    return this;
  }

   /**
   * If set to true, force the end-user to read all document(s) until the read before starting the signing process. The signing process should be blocked until all document(s) have been read. 
   * @return checkWhetherUnsignedDocumentWasRead
  **/
  @ApiModelProperty(required = true, value = "If set to true, force the end-user to read all document(s) until the read before starting the signing process. The signing process should be blocked until all document(s) have been read. ")
  public Boolean getCheckWhetherUnsignedDocumentWasRead() {
    // The type is Boolean, so this is null when the key was missing, and a bare if on the result
    // would unbox it and throw NullPointerException; Boolean.TRUE.equals tolerates null.
    return checkWhetherUnsignedDocumentWasRead;
  }

  public void setCheckWhetherUnsignedDocumentWasRead(Boolean checkWhetherUnsignedDocumentWasRead) {
    this.checkWhetherUnsignedDocumentWasRead = checkWhetherUnsignedDocumentWasRead;
  }

  public DocumentSigningConfiguration downloadPolicy(DownloadPolicyEnum downloadPolicy) {
    this.downloadPolicy = downloadPolicy;
    return this;
  }

   /**
   * Specifies whether end-user may or must download the unsigned document(s). - NOT_ALLOWED = download not allowed in any case - ALLOWED = download allowed but optional - REQUIRED = download mandatory - REQUIRED_BEFORE_LEGAL_NOTICES = download mandatory before legal-notices may be confirmed 
   * @return downloadPolicy
  **/
  @ApiModelProperty(required = true, value = "Specifies whether end-user may or must download the unsigned document(s). - NOT_ALLOWED = download not allowed in any case - ALLOWED = download allowed but optional - REQUIRED = download mandatory - REQUIRED_BEFORE_LEGAL_NOTICES = download mandatory before legal-notices may be confirmed ")
  public DownloadPolicyEnum getDownloadPolicy() {
    // Null when the JSON had no downloadPolicy key.
    return downloadPolicy;
  }

  public void setDownloadPolicy(DownloadPolicyEnum downloadPolicy) {
    this.downloadPolicy = downloadPolicy;
  }

  public DocumentSigningConfiguration mobileNumberMasked(String mobileNumberMasked) {
    this.mobileNumberMasked = mobileNumberMasked;
    return this;
  }

   /**
   * Masked / anonymized mobile number. 
   * @return mobileNumberMasked
  **/
  @ApiModelProperty(required = true, value = "Masked / anonymized mobile number. ")
  public String getMobileNumberMasked() {
    // Returned exactly as it was received, since no masking happens in this class.
    return mobileNumberMasked;
  }

  public void setMobileNumberMasked(String mobileNumberMasked) {
    this.mobileNumberMasked = mobileNumberMasked;
  }

  public DocumentSigningConfiguration secondsAfterResendAreaShouldBeShown(Integer secondsAfterResendAreaShouldBeShown) {
    this.secondsAfterResendAreaShouldBeShown = secondsAfterResendAreaShouldBeShown;
    return this;
  }

   /**
   * Time specified in seconds (&gt;&#x3D; 0) after which the Resent TAN/ OTP area should be shown. 
   * @return secondsAfterResendAreaShouldBeShown
  **/
  @ApiModelProperty(required = true, value = "Time specified in seconds (>= 0) after which the Resent TAN/ OTP area should be shown. ")
  public Integer getSecondsAfterResendAreaShouldBeShown() {
    // Integer, so null when absent; the setters accept any value, so the documented >= 0 range
    // holds only if the sender keeps to it.
    return secondsAfterResendAreaShouldBeShown;
  }

  public void setSecondsAfterResendAreaShouldBeShown(Integer secondsAfterResendAreaShouldBeShown) {
    this.secondsAfterResendAreaShouldBeShown = secondsAfterResendAreaShouldBeShown;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // getClass() equality means a subclass instance never equals this class, which keeps equals
    // symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DocumentSigningConfiguration documentSigningConfiguration = (DocumentSigningConfiguration) o;
    // Objects.equals treats two null fields as equal, so two fresh instances with nothing set
    // compare equal.
    return Objects.equals(this.checkWhetherUnsignedDocumentWasRead, documentSigningConfiguration.checkWhetherUnsignedDocumentWasRead) &&
        Objects.equals(this.downloadPolicy, documentSigningConfiguration.downloadPolicy) &&
        Objects.equals(this.mobileNumberMasked, documentSigningConfiguration.mobileNumberMasked) &&
        Objects.equals(this.secondsAfterResendAreaShouldBeShown, documentSigningConfiguration.secondsAfterResendAreaShouldBeShown);
  }

  @Override
  public int hashCode() {
    // Hashes the same four fields that equals compares, so equal objects get equal hash codes.
    return Objects.hash(checkWhetherUnsignedDocumentWasRead, downloadPolicy, mobileNumberMasked, secondsAfterResendAreaShouldBeShown);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class DocumentSigningConfiguration {\n");
    
    sb.append("    checkWhetherUnsignedDocumentWasRead: ").append(toIndentedString(checkWhetherUnsignedDocumentWasRead)).append("\n");
    // The enum prints through its toString, which is its wire string.
    sb.append("    downloadPolicy: ").append(toIndentedString(downloadPolicy)).append("\n");
    sb.append("    mobileNumberMasked: ").append(toIndentedString(mobileNumberMasked)).append("\n");
    sb.append("    secondsAfterResendAreaShouldBeShown: ").append(toIndentedString(secondsAfterResendAreaShouldBeShown)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // A null field prints as the word null instead of throwing.
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

}
