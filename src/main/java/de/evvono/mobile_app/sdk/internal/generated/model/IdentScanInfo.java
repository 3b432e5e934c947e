/*
 * Read-only JSON model holding a license string and an on/off flag. Gson fills the two private
 * fields from the keys identScanLicense and autoIdentEnabled. The class exposes them only through
 * getters, and equals, hashCode and toString are built over both fields.
 */
package de.evvono.mobile_app.sdk.internal.generated.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * IdentScanInfo
 */
public class IdentScanInfo {
  public static final String SERIALIZED_NAME_IDENT_SCAN_LICENSE = "identScanLicense";
  @SerializedName(SERIALIZED_NAME_IDENT_SCAN_LICENSE)
  private String identScanLicense;

  /**
   * A Boolean that stays null when the key is absent, so getAutoIdentEnabled can return null, and
   * unboxing that result straight to boolean would throw NullPointerException.
   */
  public static final String SERIALIZED_NAME_AUTO_IDENT_ENABLED = "autoIdentEnabled";
  @SerializedName(SERIALIZED_NAME_AUTO_IDENT_ENABLED)
  private Boolean autoIdentEnabled;

  @ApiModelProperty(value = "")
  public String getIdentScanLicense() {
    return identScanLicense;
  }

  @ApiModelProperty(value = "")
  public Boolean getAutoIdentEnabled() {
    return autoIdentEnabled;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // The getClass check means an instance of a subclass is never equal to this class.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    IdentScanInfo identScanInfo = (IdentScanInfo) o;
    // Compares the two fields null-safely, so two objects with both fields null are equal.
    return Objects.equals(this.identScanLicense, identScanInfo.identScanLicense) &&
        Objects.equals(this.autoIdentEnabled, identScanInfo.autoIdentEnabled);
  }

  @Override
  public int hashCode() {
    return Objects.hash(identScanLicense, autoIdentEnabled);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class IdentScanInfo {\n");
    sb.append("    identScanLicense: ").append(toIndentedString(identScanLicense)).append("\n");
    sb.append("    autoIdentEnabled: ").append(toIndentedString(autoIdentEnabled)).append("\n");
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
    return o.toString().replace("\n", "\n    ");
  }
}
