/*
 * Describes which TAN delivery options a user has and the masked contact details that go with
 * them, read from or written to JSON by Gson under the SERIALIZED_NAME keys. According to the
 * property docs, the masked email and the masked mobile number appear only when the option list
 * contains the matching EMAIL or SMS entry, but the class stores each field on its own. The option
 * list starts as an empty ArrayList and can be replaced whole or extended one item at a time.
 * equals, hashCode and toString cover all three fields.
 */
package de.evvono.mobile_app.sdk.internal.generated.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * ECheck
 */

public class ECheck {
  public static final String SERIALIZED_NAME_EMAIL_ADDRESS_MASKED = "emailAddressMasked";
  @SerializedName(SERIALIZED_NAME_EMAIL_ADDRESS_MASKED)
  private String emailAddressMasked;

  public static final String SERIALIZED_NAME_MOBILE_NUMBER_MASKED = "mobileNumberMasked";
  @SerializedName(SERIALIZED_NAME_MOBILE_NUMBER_MASKED)
  private String mobileNumberMasked;

  /**
   * Starting with an empty list lets addAvailableTanSendOptionsItem work on a new instance, and
   * because Gson builds instances through the no-argument constructor, a JSON object without this
   * key leaves the list empty rather than null.
   */
  public static final String SERIALIZED_NAME_AVAILABLE_TAN_SEND_OPTIONS = "availableTanSendOptions";
  @SerializedName(SERIALIZED_NAME_AVAILABLE_TAN_SEND_OPTIONS)
  private List<TanSendOption> availableTanSendOptions = new ArrayList<>();

  public ECheck emailAddressMasked(String emailAddressMasked) {
    this.emailAddressMasked = emailAddressMasked;
    return this;
  }

   /**
   * Masked / anonymized email address, which will only exist if availableTanSendOptions contains EMAIL. 
   * @return emailAddressMasked
  **/
  @ApiModelProperty(value = "Masked / anonymized email address, which will only exist if availableTanSendOptions contains EMAIL. ")
  public String getEmailAddressMasked() {
    return emailAddressMasked;
  }

  public void setEmailAddressMasked(String emailAddressMasked) {
    this.emailAddressMasked = emailAddressMasked;
  }

  public ECheck mobileNumberMasked(String mobileNumberMasked) {
    this.mobileNumberMasked = mobileNumberMasked;
    return this;
  }

   /**
   * Masked / anonymized mobile number, which will only exist if availableTanSendOptions contains SMS. 
   * @return mobileNumberMasked
  **/
  @ApiModelProperty(value = "Masked / anonymized mobile number, which will only exist if availableTanSendOptions contains SMS. ")
  public String getMobileNumberMasked() {
    return mobileNumberMasked;
  }

  public void setMobileNumberMasked(String mobileNumberMasked) {
    this.mobileNumberMasked = mobileNumberMasked;
  }

  /**
   * Stores the caller's list itself, not a copy, so later changes to that list show up here, and
   * passing null makes the next add call throw NullPointerException.
   */
  public ECheck availableTanSendOptions(List<TanSendOption> availableTanSendOptions) {
    this.availableTanSendOptions = availableTanSendOptions;
    return this;
  }

  /**
   * Appends to whatever list is held, so it throws UnsupportedOperationException if an immutable
   * list such as one from List.of(...) was set earlier.
   */
  public ECheck addAvailableTanSendOptionsItem(TanSendOption availableTanSendOptionsItem) {
    this.availableTanSendOptions.add(availableTanSendOptionsItem);
    return this;
  }

   /**
   * Set of available TAN send options. 
   * @return availableTanSendOptions
  **/
  @ApiModelProperty(required = true, value = "Set of available TAN send options. ")
  public List<TanSendOption> getAvailableTanSendOptions() {
    // Returns the live list, so changes made through it change this object and its hashCode.
    return availableTanSendOptions;
  }

  public void setAvailableTanSendOptions(List<TanSendOption> availableTanSendOptions) {
    this.availableTanSendOptions = availableTanSendOptions;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ECheck eCheck = (ECheck) o;
    // List equality depends on order, so the same options in a different order make two otherwise
    // equal ECheck objects unequal.
    return Objects.equals(this.emailAddressMasked, eCheck.emailAddressMasked) &&
        Objects.equals(this.mobileNumberMasked, eCheck.mobileNumberMasked) &&
        Objects.equals(this.availableTanSendOptions, eCheck.availableTanSendOptions);
  }

  @Override
  public int hashCode() {
    return Objects.hash(emailAddressMasked, mobileNumberMasked, availableTanSendOptions);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ECheck {\n");
    
    sb.append("    emailAddressMasked: ").append(toIndentedString(emailAddressMasked)).append("\n");
    sb.append("    mobileNumberMasked: ").append(toIndentedString(mobileNumberMasked)).append("\n");
    sb.append("    availableTanSendOptions: ").append(toIndentedString(availableTanSendOptions)).append("\n");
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
