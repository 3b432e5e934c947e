/*
 * Holds the details for a video call: the address to call, when that address expires, the next
 * call-centre opening, and a map of extra string parameters. There is no setter and no constructor
 * that takes values, so Gson sets the fields by reflection using the JSON keys given in the
 * constants. equals, hashCode and toString all cover the same four fields, so two instances read
 * from identical JSON compare equal.
 */
package de.evvono.mobile_app.sdk.internal.generated.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.Map;
import java.util.Objects;

import org.threeten.bp.OffsetDateTime;

/**
 * VideoCallInfo
 */
public class VideoCallInfo {
  /**
   * The SERIALIZED_NAME_ constants are the JSON keys. Changing one changes the key that field is
   * read from and written to.
   */
  public static final String SERIALIZED_NAME_CALL_ADDRESS = "callAddress";
  @SerializedName(SERIALIZED_NAME_CALL_ADDRESS)
  private String callAddress;

  public static final String SERIALIZED_NAME_EXPIRATION_DATE = "expirationDate";
  @SerializedName(SERIALIZED_NAME_EXPIRATION_DATE)
  private OffsetDateTime expirationDate;

  public static final String SERIALIZED_NAME_NEXT_CALLCENTER_OPENING = "nextCallcenterOpening";
  @SerializedName(SERIALIZED_NAME_NEXT_CALLCENTER_OPENING)
  private OffsetDateTime nextCallcenterOpening;

  /**
   * Keys and values are both read as strings. If the key is absent from the JSON, the field stays
   * null rather than becoming an empty map.
   */
  public static final String SERIALIZED_NAME_CUSTOM_PARAMETERS = "customParameters";
  @SerializedName(SERIALIZED_NAME_CUSTOM_PARAMETERS)
  private Map<String, String> customParameters;

  @ApiModelProperty(value = "")
  public String getCallAddress() {
    return callAddress;
  }

  /**
   * null while the call center is closed.
   */
  @ApiModelProperty(value = "null while the call center is closed.")
  public OffsetDateTime getExpirationDate() {
    return expirationDate;
  }

  @ApiModelProperty(value = "")
  public OffsetDateTime getNextCallcenterOpening() {
    return nextCallcenterOpening;
  }

  /**
   * Provider specific parameters.
   */
  @ApiModelProperty(value = "Provider specific parameters.")
  public Map<String, String> getCustomParameters() {
    // Returns the stored map itself, not a copy. Changes made through it therefore alter this
    // instance's equals and hashCode.
    return customParameters;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Compares with getClass rather than instanceof, so a subclass instance never equals a
    // VideoCallInfo, even when all four fields match.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    VideoCallInfo videoCallInfo = (VideoCallInfo) o;
    return Objects.equals(this.callAddress, videoCallInfo.callAddress) &&
        Objects.equals(this.expirationDate, videoCallInfo.expirationDate) &&
        Objects.equals(this.nextCallcenterOpening, videoCallInfo.nextCallcenterOpening) &&
        Objects.equals(this.customParameters, videoCallInfo.customParameters);
  }

  @Override
  public int hashCode() {
    // Uses the same four fields as equals, so equal objects get equal hashes. A null field is
    // allowed here.
    return Objects.hash(callAddress, expirationDate, nextCallcenterOpening, customParameters);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class VideoCallInfo {\n");
    sb.append("    callAddress: ").append(toIndentedString(callAddress)).append("\n");
    sb.append("    expirationDate: ").append(toIndentedString(expirationDate)).append("\n");
    sb.append("    nextCallcenterOpening: ").append(toIndentedString(nextCallcenterOpening)).append("\n");
    sb.append("    customParameters: ").append(toIndentedString(customParameters)).append("\n");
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
    // Example: a value "a\nb" becomes "a\n    b", so its later lines line up under the field name.
    // A single-line value passes through unchanged.
    return o.toString().replace("\n", "\n    ");
  }
}
