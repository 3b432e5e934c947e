/*
 * Holds two TAN strings that Gson reads from JSON into private fields under the @SerializedName
 * keys, exposed only through getters. Either one is null when its key is missing from the JSON.
 * equals and hashCode compare both strings, and toString prints them in full.
 */
package de.evvono.mobile_app.sdk.internal.generated.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * TAN values that let a test user action skip the video call.
 */
public class TestMode {
  /**
   * Public key constant so other code can name the JSON field; the value is kept as received, with
   * no format check.
   */
  public static final String SERIALIZED_NAME_TAN_TO_SKIP_SUCCESSFUL_IDENT_CALL = "tanToSkipSuccessfulIdentCall";
  @SerializedName(SERIALIZED_NAME_TAN_TO_SKIP_SUCCESSFUL_IDENT_CALL)
  private String tanToSkipSuccessfulIdentCall;

  public static final String SERIALIZED_NAME_TAN_TO_SKIP_UNSUCCESSFUL_IDENT_CALL = "tanToSkipUnsuccessfulIdentCall";
  @SerializedName(SERIALIZED_NAME_TAN_TO_SKIP_UNSUCCESSFUL_IDENT_CALL)
  private String tanToSkipUnsuccessfulIdentCall;

  @ApiModelProperty(value = "")
  public String getTanToSkipSuccessfulIdentCall() {
    return tanToSkipSuccessfulIdentCall;
  }

  @ApiModelProperty(value = "")
  public String getTanToSkipUnsuccessfulIdentCall() {
    return tanToSkipUnsuccessfulIdentCall;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Compares runtime classes, so a subclass instance never equals a plain TestMode.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    TestMode testMode = (TestMode) o;
    return Objects.equals(this.tanToSkipSuccessfulIdentCall, testMode.tanToSkipSuccessfulIdentCall) &&
        Objects.equals(this.tanToSkipUnsuccessfulIdentCall, testMode.tanToSkipUnsuccessfulIdentCall);
  }

  @Override
  public int hashCode() {
    // Same two fields as equals, keeping the hash consistent with equality.
    return Objects.hash(tanToSkipSuccessfulIdentCall, tanToSkipUnsuccessfulIdentCall);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class TestMode {\n");
    // Prints both values verbatim, so logging this object writes the TANs out.
    sb.append("    tanToSkipSuccessfulIdentCall: ").append(toIndentedString(tanToSkipSuccessfulIdentCall)).append("\n");
    sb.append("    tanToSkipUnsuccessfulIdentCall: ").append(toIndentedString(tanToSkipUnsuccessfulIdentCall)).append("\n");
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
    // Indents every line after the first by four spaces; null has already returned the word null
    // above.
    return o.toString().replace("\n", "\n    ");
  }
}
