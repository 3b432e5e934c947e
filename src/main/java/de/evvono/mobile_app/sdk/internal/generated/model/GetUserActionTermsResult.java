/*
 * Holds the list of LegalTerm entries returned for a user action, which Gson maps to the
 * legalTerms JSON key. The list starts empty, so an absent key yields an empty list rather than
 * null. equals, hashCode and toString work on the list alone.
 */
package de.evvono.mobile_app.sdk.internal.generated.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * GetUserActionTermsResult
 */

public class GetUserActionTermsResult {
  public static final String SERIALIZED_NAME_LEGAL_TERMS = "legalTerms";
  @SerializedName(SERIALIZED_NAME_LEGAL_TERMS)
  private List<LegalTerm> legalTerms = new ArrayList<>();

  /**
   * Keeps the caller's list itself, so later changes to it show up here, and once null has been
   * set, addLegalTermsItem throws NullPointerException.
   */
  public GetUserActionTermsResult legalTerms(List<LegalTerm> legalTerms) {
    this.legalTerms = legalTerms;
    return this;
  }

  public GetUserActionTermsResult addLegalTermsItem(LegalTerm legalTermsItem) {
    this.legalTerms.add(legalTermsItem);
    return this;
  }

   /**
   * [optional] will only be delivered for mobile apps, which are allowed to use internal features. 
   * @return legalTerms
  **/
  @ApiModelProperty(required = true, value = "[optional] will only be delivered for mobile apps, which are allowed to use internal features. ")
  public List<LegalTerm> getLegalTerms() {
    // Returns the live list, so adding through it changes this object's equals and hashCode
    // results.
    return legalTerms;
  }

  public void setLegalTerms(List<LegalTerm> legalTerms) {
    this.legalTerms = legalTerms;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    GetUserActionTermsResult getUserActionTermsResult = (GetUserActionTermsResult) o;
    // The lists compare element by element and in order.
    return Objects.equals(this.legalTerms, getUserActionTermsResult.legalTerms);
  }

  @Override
  public int hashCode() {
    return Objects.hash(legalTerms);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class GetUserActionTermsResult {\n");
    
    sb.append("    legalTerms: ").append(toIndentedString(legalTerms)).append("\n");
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
