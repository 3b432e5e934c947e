/*
 * Bundles the data returned for a user action's documents: a list of PdfDocument entries, the
 * LegalTerms, the DocumentSigningConfiguration and the UserActionStatus, each under the JSON key
 * in its SERIALIZED_NAME constant. Gson fills the fields when it parses, and code can also build
 * an instance through the chaining methods, which return this, or through the void setters. The
 * documents list starts empty so addDocumentsItem works on a fresh object, while the three object
 * fields stay null until they are set. equals, hashCode and toString cover all four fields and
 * hand nested objects to their own methods.
 */
package de.evvono.mobile_app.sdk.internal.generated.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * GetUserActionDocumentResult
 */

public class GetUserActionDocumentResult {
  public static final String SERIALIZED_NAME_DOCUMENTS = "documents";
  @SerializedName(SERIALIZED_NAME_DOCUMENTS)
  private List<PdfDocument> documents = new ArrayList<>();

  public static final String SERIALIZED_NAME_LEGAL_TERMS = "legalTerms";
  @SerializedName(SERIALIZED_NAME_LEGAL_TERMS)
  private LegalTerms legalTerms;

  public static final String SERIALIZED_NAME_SIGNING_CONFIGURATION = "signingConfiguration";
  @SerializedName(SERIALIZED_NAME_SIGNING_CONFIGURATION)
  private DocumentSigningConfiguration signingConfiguration;

  public static final String SERIALIZED_NAME_USER_ACTION_STATUS = "userActionStatus";
  @SerializedName(SERIALIZED_NAME_USER_ACTION_STATUS)
  private UserActionStatus userActionStatus;

  /**
   * Stores the given list by reference, so a null here makes the next addDocumentsItem call throw
   * NullPointerException and an unmodifiable list makes it throw UnsupportedOperationException.
   */
  public GetUserActionDocumentResult documents(List<PdfDocument> documents) {
    this.documents = documents;
    return this;
  }

  public GetUserActionDocumentResult addDocumentsItem(PdfDocument documentsItem) {
    this.documents.add(documentsItem);
    return this;
  }

   /**
   * Get documents
   * @return documents
  **/
  @ApiModelProperty(required = true, value = "")
  public List<PdfDocument> getDocuments() {
    return documents;
  }

  public void setDocuments(List<PdfDocument> documents) {
    this.documents = documents;
  }

  public GetUserActionDocumentResult legalTerms(LegalTerms legalTerms) {
    this.legalTerms = legalTerms;
    return this;
  }

   /**
   * Get legalTerms
   * @return legalTerms
  **/
  @ApiModelProperty(required = true, value = "")
  public LegalTerms getLegalTerms() {
    // Null until set or parsed, because the required flag on the annotation only documents the API
    // and does not make Gson reject a missing key.
    return legalTerms;
  }

  public void setLegalTerms(LegalTerms legalTerms) {
    this.legalTerms = legalTerms;
  }

  public GetUserActionDocumentResult signingConfiguration(DocumentSigningConfiguration signingConfiguration) {
    this.signingConfiguration = signingConfiguration;
    return this;
  }

   /**
   * Get signingConfiguration
   * @return signingConfiguration
  **/
  @ApiModelProperty(required = true, value = "")
  public DocumentSigningConfiguration getSigningConfiguration() {
    // Returns the nested configuration object itself, so setting values on it also changes this
    // result.
    return signingConfiguration;
  }

  public void setSigningConfiguration(DocumentSigningConfiguration signingConfiguration) {
    this.signingConfiguration = signingConfiguration;
  }

  public GetUserActionDocumentResult userActionStatus(UserActionStatus userActionStatus) {
    this.userActionStatus = userActionStatus;
    return this;
  }

   /**
   * Get userActionStatus
   * @return userActionStatus
  **/
  @ApiModelProperty(required = true, value = "")
  public UserActionStatus getUserActionStatus() {
    return userActionStatus;
  }

  public void setUserActionStatus(UserActionStatus userActionStatus) {
    this.userActionStatus = userActionStatus;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    GetUserActionDocumentResult getUserActionDocumentResult = (GetUserActionDocumentResult) o;
    // Calls each nested type's equals, so this comparison goes only as deep as those methods go,
    // and the documents list is compared in order.
    return Objects.equals(this.documents, getUserActionDocumentResult.documents) &&
        Objects.equals(this.legalTerms, getUserActionDocumentResult.legalTerms) &&
        Objects.equals(this.signingConfiguration, getUserActionDocumentResult.signingConfiguration) &&
        Objects.equals(this.userActionStatus, getUserActionDocumentResult.userActionStatus);
  }

  @Override
  public int hashCode() {
    // Hashes the same four fields that equals compares, so equal results get equal hash codes.
    return Objects.hash(documents, legalTerms, signingConfiguration, userActionStatus);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class GetUserActionDocumentResult {\n");
    
    sb.append("    documents: ").append(toIndentedString(documents)).append("\n");
    // toIndentedString indents the multi-line toString output of each nested object by four spaces
    // under its label.
    sb.append("    legalTerms: ").append(toIndentedString(legalTerms)).append("\n");
    sb.append("    signingConfiguration: ").append(toIndentedString(signingConfiguration)).append("\n");
    sb.append("    userActionStatus: ").append(toIndentedString(userActionStatus)).append("\n");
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
