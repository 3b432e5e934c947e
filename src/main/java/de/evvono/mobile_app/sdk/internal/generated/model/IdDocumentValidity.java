/*
 * Carries six nullable Boolean check results for an ID document, mapped to JSON keys by
 * @SerializedName. Gson fills them, or callers set them through setters that return the same
 * instance for chaining. A null flag means the key was absent, and equals, hashCode and toString
 * treat null as a value distinct from both true and false.
 */
package de.evvono.mobile_app.sdk.internal.generated.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * IdDocumentValidity
 */
public class IdDocumentValidity {
  /**
   * Nothing in this class derives valid from the other five flags; each flag is stored exactly as
   * it was received or set.
   */
  public static final String SERIALIZED_NAME_VALID = "valid";
  @SerializedName(SERIALIZED_NAME_VALID)
  private Boolean valid;

  public static final String SERIALIZED_NAME_MRZ_VALID = "mrzValid";
  @SerializedName(SERIALIZED_NAME_MRZ_VALID)
  private Boolean mrzValid;

  public static final String SERIALIZED_NAME_DATE_OF_BIRTH_VALID = "dateOfBirthValid";
  @SerializedName(SERIALIZED_NAME_DATE_OF_BIRTH_VALID)
  private Boolean dateOfBirthValid;

  public static final String SERIALIZED_NAME_DATE_OF_EXPIRY_VALID = "dateOfExpiryValid";
  @SerializedName(SERIALIZED_NAME_DATE_OF_EXPIRY_VALID)
  private Boolean dateOfExpiryValid;

  public static final String SERIALIZED_NAME_LAST_NAME_VALID = "lastNameValid";
  @SerializedName(SERIALIZED_NAME_LAST_NAME_VALID)
  private Boolean lastNameValid;

  public static final String SERIALIZED_NAME_DOCUMENT_NUMBER_VALID = "documentNumberValid";
  @SerializedName(SERIALIZED_NAME_DOCUMENT_NUMBER_VALID)
  private Boolean documentNumberValid;

  /**
   * Stores the argument, null included, and returns this so calls chain, as in new
   * IdDocumentValidity().valid(true).mrzValid(false).
   */
  public IdDocumentValidity valid(Boolean valid) {
    this.valid = valid;
    return this;
  }

  public IdDocumentValidity mrzValid(Boolean mrzValid) {
    this.mrzValid = mrzValid;
    return this;
  }

  public IdDocumentValidity dateOfBirthValid(Boolean dateOfBirthValid) {
    this.dateOfBirthValid = dateOfBirthValid;
    return this;
  }

  public IdDocumentValidity dateOfExpiryValid(Boolean dateOfExpiryValid) {
    this.dateOfExpiryValid = dateOfExpiryValid;
    return this;
  }

  public IdDocumentValidity lastNameValid(Boolean lastNameValid) {
    this.lastNameValid = lastNameValid;
    return this;
  }

  public IdDocumentValidity documentNumberValid(Boolean documentNumberValid) {
    this.documentNumberValid = documentNumberValid;
    return this;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Uses a getClass comparison, so a subclass instance never equals this class even when it has
    // the same flags.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    IdDocumentValidity idDocumentValidity = (IdDocumentValidity) o;
    // Objects.equals treats two null flags as equal, so an object with mrzValid null differs from
    // one with mrzValid false.
    return Objects.equals(this.valid, idDocumentValidity.valid) &&
        Objects.equals(this.mrzValid, idDocumentValidity.mrzValid) &&
        Objects.equals(this.dateOfBirthValid, idDocumentValidity.dateOfBirthValid) &&
        Objects.equals(this.dateOfExpiryValid, idDocumentValidity.dateOfExpiryValid) &&
        Objects.equals(this.lastNameValid, idDocumentValidity.lastNameValid) &&
        Objects.equals(this.documentNumberValid, idDocumentValidity.documentNumberValid);
  }

  @Override
  public int hashCode() {
    // Hashes exactly the six flags that equals compares, in the same order, so equal objects
    // always hash alike.
    return Objects.hash(valid, mrzValid, dateOfBirthValid, dateOfExpiryValid, lastNameValid, documentNumberValid);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class IdDocumentValidity {\n");
    sb.append("    valid: ").append(toIndentedString(valid)).append("\n");
    sb.append("    mrzValid: ").append(toIndentedString(mrzValid)).append("\n");
    sb.append("    dateOfBirthValid: ").append(toIndentedString(dateOfBirthValid)).append("\n");
    sb.append("    dateOfExpiryValid: ").append(toIndentedString(dateOfExpiryValid)).append("\n");
    sb.append("    lastNameValid: ").append(toIndentedString(lastNameValid)).append("\n");
    sb.append("    documentNumberValid: ").append(toIndentedString(documentNumberValid)).append("\n");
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
    // Only the first line of a value stays unindented; Boolean values print on one line as true or
    // false, and a null flag prints as null through the check above.
    return o.toString().replace("\n", "\n    ");
  }
}
