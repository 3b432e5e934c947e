/*
 * Response after signing is confirmed, which Gson reads from three JSON keys and exposes through
 * getters only. It holds a download token, a flag saying whether the action is joint, and a list
 * of JointUserAction entries still open. equals, hashCode and toString cover all three fields,
 * with the list compared element by element.
 */
package de.evvono.mobile_app.sdk.internal.generated.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;
import java.util.Objects;

/**
 * PostUserActionDocumentConfirmSigningResult
 */
public class PostUserActionDocumentConfirmSigningResult {
  public static final String SERIALIZED_NAME_CONTRACT_DOWNLOAD_TOKEN = "contractDownloadToken";
  @SerializedName(SERIALIZED_NAME_CONTRACT_DOWNLOAD_TOKEN)
  private String contractDownloadToken;

  public static final String SERIALIZED_NAME_IS_JOINT_USER_ACTION = "isJointUserAction";
  @SerializedName(SERIALIZED_NAME_IS_JOINT_USER_ACTION)
  private Boolean isJointUserAction;

  /**
   * Holds the List that Gson builds from the JSON array: null when the key is absent, and an empty
   * list for an empty array.
   */
  public static final String SERIALIZED_NAME_OPEN_JOINT_USER_ACTIONS = "openJointUserActions";
  @SerializedName(SERIALIZED_NAME_OPEN_JOINT_USER_ACTIONS)
  private List<JointUserAction> openJointUserActions;

  /**
   * Token for downloading the signed documents without session.
   */
  @ApiModelProperty(value = "Token for downloading the signed documents without session.")
  public String getContractDownloadToken() {
    return contractDownloadToken;
  }

  @ApiModelProperty(value = "")
  public Boolean getIsJointUserAction() {
    return isJointUserAction;
  }

  /**
   * Returns the stored list itself, not a copy, so changes a caller makes show up in this object
   * and in its equals and hashCode.
   */
  @ApiModelProperty(value = "")
  public List<JointUserAction> getOpenJointUserActions() {
    return openJointUserActions;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    PostUserActionDocumentConfirmSigningResult postUserActionDocumentConfirmSigningResult = (PostUserActionDocumentConfirmSigningResult) o;
    // List equality is order-sensitive: the same entries in another order make two results
    // unequal, and a null list differs from an empty one.
    return Objects.equals(this.contractDownloadToken, postUserActionDocumentConfirmSigningResult.contractDownloadToken) &&
        Objects.equals(this.isJointUserAction, postUserActionDocumentConfirmSigningResult.isJointUserAction) &&
        Objects.equals(this.openJointUserActions, postUserActionDocumentConfirmSigningResult.openJointUserActions);
  }

  @Override
  public int hashCode() {
    return Objects.hash(contractDownloadToken, isJointUserAction, openJointUserActions);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class PostUserActionDocumentConfirmSigningResult {\n");
    sb.append("    contractDownloadToken: ").append(toIndentedString(contractDownloadToken)).append("\n");
    sb.append("    isJointUserAction: ").append(toIndentedString(isJointUserAction)).append("\n");
    // The list prints through its own toString, and any line breaks inside that text are indented
    // under the label.
    sb.append("    openJointUserActions: ").append(toIndentedString(openJointUserActions)).append("\n");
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
