/*
 * Request body holding one sendOption of type TanSendOption, set through setSendOption and written
 * by Gson under the key sendOption. equals, hashCode and toString read only that field.
 */
package de.evvono.mobile_app.sdk.internal.generated.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * PostUserActionRequestSendTanParams
 */
public class PostUserActionRequestSendTanParams {
  public static final String SERIALIZED_NAME_SEND_OPTION = "sendOption";
  @SerializedName(SERIALIZED_NAME_SEND_OPTION)
  private TanSendOption sendOption;

  public void setSendOption(TanSendOption sendOption) {
    this.sendOption = sendOption;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    PostUserActionRequestSendTanParams postUserActionRequestSendTanParams = (PostUserActionRequestSendTanParams) o;
    return Objects.equals(this.sendOption, postUserActionRequestSendTanParams.sendOption);
  }

  @Override
  public int hashCode() {
    // With no option set the hash is 31; otherwise it is 31 plus the option's own hash.
    return Objects.hash(sendOption);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class PostUserActionRequestSendTanParams {\n");
    // The option is printed through its own toString, and any line breaks in that text are
    // indented by four spaces so they line up under this block.
    sb.append("    sendOption: ").append(toIndentedString(sendOption)).append("\n");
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
