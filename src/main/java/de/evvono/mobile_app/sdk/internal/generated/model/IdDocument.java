/*
 * Holds the data of one scanned identity document as a JSON model that Gson reads and writes.
 * Field keys come from the @SerializedName constants, and the document type passes through the
 * DocTypeEnum adapter, which maps each constant to and from its exact string. Values are set
 * through setters that return the same instance for chaining. The class has no getters, so its
 * state is read back only through JSON, equals, hashCode and toString, and all three cover the
 * same twelve fields.
 */
package de.evvono.mobile_app.sdk.internal.generated.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Objects;

/**
 * IdDocument
 */
public class IdDocument {
  /**
   * Type of the ID document. Each constant is named like its JSON value.
   */
  @JsonAdapter(DocTypeEnum.Adapter.class)
  public enum DocTypeEnum {
    /**
     * The constructor argument is the JSON text, and both write and fromValue go through it, so
     * changing a string here changes the wire format for that constant.
     */
    PASSPORT("PASSPORT"),
    IDENTITY_CARD("IDENTITY_CARD"),
    RESIDENCE_PERMIT("RESIDENCE_PERMIT"),
    DRIVING_LICENSE("DRIVING_LICENSE"),
    UNDEFINED("UNDEFINED");

    private String value;

    DocTypeEnum(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }

    /**
     * Matches the exact, case-sensitive JSON value. An unknown value or null throws
     * IllegalArgumentException, so the whole parse fails.
     */
    public static DocTypeEnum fromValue(String value) {
      // Scans the constants in declaration order, using the stored string as the receiver of
      // equals, so a null argument simply fails every match; for example "IDENTITY_CARD" stops at
      // the second constant, while "identity_card" falls through to the throw.
      for (DocTypeEnum b : DocTypeEnum.values()) {
        if (b.value.equals(value)) {
          return b;
        }
      }
      throw new IllegalArgumentException("Unexpected value '" + value + "'");
    }

    public static class Adapter extends TypeAdapter<DocTypeEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final DocTypeEnum enumeration) throws IOException {
        // Writes the constant's string value as a JSON string, so RESIDENCE_PERMIT becomes
        // "RESIDENCE_PERMIT".
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public DocTypeEnum read(final JsonReader jsonReader) throws IOException {
        // Reads the next token as a string and passes it to fromValue, so any text other than the
        // five values ends the read with IllegalArgumentException.
        return DocTypeEnum.fromValue(jsonReader.nextString());
      }
    }
  }

  /**
   * Each SERIALIZED_NAME constant is the JSON key of the field below it, and being public it lets
   * other code name the key without repeating the literal.
   */
  public static final String SERIALIZED_NAME_DOC_TYPE = "docType";
  @SerializedName(SERIALIZED_NAME_DOC_TYPE)
  private DocTypeEnum docType;

  public static final String SERIALIZED_NAME_AUTHORITY = "authority";
  @SerializedName(SERIALIZED_NAME_AUTHORITY)
  private String authority;

  /**
   * Dates are kept as plain strings, and this class never parses or checks their format.
   */
  public static final String SERIALIZED_NAME_DATE_OF_ISSUE = "dateOfIssue";
  @SerializedName(SERIALIZED_NAME_DATE_OF_ISSUE)
  private String dateOfIssue;

  public static final String SERIALIZED_NAME_DATE_OF_EXPIRY = "dateOfExpiry";
  @SerializedName(SERIALIZED_NAME_DATE_OF_EXPIRY)
  private String dateOfExpiry;

  public static final String SERIALIZED_NAME_ID_NUMBER = "idNumber";
  @SerializedName(SERIALIZED_NAME_ID_NUMBER)
  private String idNumber;

  public static final String SERIALIZED_NAME_MRZ = "mrz";
  @SerializedName(SERIALIZED_NAME_MRZ)
  private String mrz;

  public static final String SERIALIZED_NAME_NAME_AT_BIRTH = "nameAtBirth";
  @SerializedName(SERIALIZED_NAME_NAME_AT_BIRTH)
  private String nameAtBirth;

  public static final String SERIALIZED_NAME_PLACE_OF_BIRTH = "placeOfBirth";
  @SerializedName(SERIALIZED_NAME_PLACE_OF_BIRTH)
  private String placeOfBirth;

  public static final String SERIALIZED_NAME_ISSUING_COUNTRY_CODE = "issuingCountryCode";
  @SerializedName(SERIALIZED_NAME_ISSUING_COUNTRY_CODE)
  private String issuingCountryCode;

  public static final String SERIALIZED_NAME_DOC_NAME = "docName";
  @SerializedName(SERIALIZED_NAME_DOC_NAME)
  private String docName;

  /**
   * Integer rather than int, so a key missing from the JSON leaves null instead of 0, and equals
   * tells the two cases apart.
   */
  public static final String SERIALIZED_NAME_DOC_ID = "docId";
  @SerializedName(SERIALIZED_NAME_DOC_ID)
  private Integer docId;

  public static final String SERIALIZED_NAME_DOC_COUNT = "docCount";
  @SerializedName(SERIALIZED_NAME_DOC_COUNT)
  private Integer docCount;

  /**
   * Each of these setters stores its argument as given, null included, and returns this so calls
   * chain, as in new IdDocument().docType(DocTypeEnum.PASSPORT).mrz(text).
   */
  public IdDocument docType(DocTypeEnum docType) {
    this.docType = docType;
    return this;
  }

  public IdDocument authority(String authority) {
    this.authority = authority;
    return this;
  }

  public IdDocument dateOfIssue(String dateOfIssue) {
    this.dateOfIssue = dateOfIssue;
    return this;
  }

  public IdDocument dateOfExpiry(String dateOfExpiry) {
    this.dateOfExpiry = dateOfExpiry;
    return this;
  }

  public IdDocument idNumber(String idNumber) {
    this.idNumber = idNumber;
    return this;
  }

  public IdDocument mrz(String mrz) {
    this.mrz = mrz;
    return this;
  }

  public IdDocument nameAtBirth(String nameAtBirth) {
    this.nameAtBirth = nameAtBirth;
    return this;
  }

  public IdDocument placeOfBirth(String placeOfBirth) {
    this.placeOfBirth = placeOfBirth;
    return this;
  }

  public IdDocument issuingCountryCode(String issuingCountryCode) {
    this.issuingCountryCode = issuingCountryCode;
    return this;
  }

  public IdDocument docName(String docName) {
    this.docName = docName;
    return this;
  }

  public IdDocument docId(Integer docId) {
    this.docId = docId;
    return this;
  }

  public IdDocument docCount(Integer docCount) {
    this.docCount = docCount;
    return this;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Compares getClass rather than using instanceof, so a subclass instance is never equal to an
    // IdDocument even when all fields match.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    IdDocument idDocument = (IdDocument) o;
    // Objects.equals compares null-safely, so two documents that both leave a field null count as
    // equal on that field.
    return Objects.equals(this.docType, idDocument.docType) &&
        Objects.equals(this.authority, idDocument.authority) &&
        Objects.equals(this.dateOfIssue, idDocument.dateOfIssue) &&
        Objects.equals(this.dateOfExpiry, idDocument.dateOfExpiry) &&
        Objects.equals(this.idNumber, idDocument.idNumber) &&
        Objects.equals(this.mrz, idDocument.mrz) &&
        Objects.equals(this.nameAtBirth, idDocument.nameAtBirth) &&
        Objects.equals(this.placeOfBirth, idDocument.placeOfBirth) &&
        Objects.equals(this.issuingCountryCode, idDocument.issuingCountryCode) &&
        Objects.equals(this.docName, idDocument.docName) &&
        Objects.equals(this.docId, idDocument.docId) &&
        Objects.equals(this.docCount, idDocument.docCount);
  }

  @Override
  public int hashCode() {
    // Hashes the same twelve fields that equals compares, so equal documents always get equal hash
    // codes; keep both lists in step when adding a field.
    return Objects.hash(docType, authority, dateOfIssue, dateOfExpiry, idNumber, mrz, nameAtBirth, placeOfBirth, issuingCountryCode, docName, docId, docCount);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    // Builds one line per field with a four-space indent, passing each value through
    // toIndentedString so that nested multi-line text lines up below its label.
    sb.append("class IdDocument {\n");
    sb.append("    docType: ").append(toIndentedString(docType)).append("\n");
    sb.append("    authority: ").append(toIndentedString(authority)).append("\n");
    sb.append("    dateOfIssue: ").append(toIndentedString(dateOfIssue)).append("\n");
    sb.append("    dateOfExpiry: ").append(toIndentedString(dateOfExpiry)).append("\n");
    sb.append("    idNumber: ").append(toIndentedString(idNumber)).append("\n");
    sb.append("    mrz: ").append(toIndentedString(mrz)).append("\n");
    sb.append("    nameAtBirth: ").append(toIndentedString(nameAtBirth)).append("\n");
    sb.append("    placeOfBirth: ").append(toIndentedString(placeOfBirth)).append("\n");
    sb.append("    issuingCountryCode: ").append(toIndentedString(issuingCountryCode)).append("\n");
    sb.append("    docName: ").append(toIndentedString(docName)).append("\n");
    sb.append("    docId: ").append(toIndentedString(docId)).append("\n");
    sb.append("    docCount: ").append(toIndentedString(docCount)).append("\n");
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
    // Indents every line after the first, so "a\nb" becomes "a\n    b".
    return o.toString().replace("\n", "\n    ");
  }
}
