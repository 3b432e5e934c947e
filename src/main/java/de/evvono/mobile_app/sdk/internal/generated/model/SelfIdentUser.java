/*
 * Carries a person's name, sex, birth date, address parts and nationality, filled by chained calls
 * and turned into JSON by Gson under the @SerializedName keys. Each fluent method sets one field
 * and returns the same instance, so calls can be chained in any order and a later call for the
 * same field overwrites the earlier one. There are no getters, so the values leave the object only
 * through Gson and through equals, hashCode and toString. The sex field goes through the nested
 * adapter, which writes the constant's value string.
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
 * SelfIdentUser
 */
public class SelfIdentUser {
  /**
   * Sex of the user. Each constant is named like its JSON value.
   */
  @JsonAdapter(SexEnum.Adapter.class)
  public enum SexEnum {
    /**
     * Only these two strings are accepted when reading; any other sex value in the JSON makes
     * fromValue throw and fails the parse.
     */
    MALE("MALE"),
    FEMALE("FEMALE");

    private String value;

    SexEnum(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }

    /**
     * Matches the exact, case-sensitive JSON value. An unknown value or null throws
     * IllegalArgumentException, so the whole parse fails.
     */
    public static SexEnum fromValue(String value) {
      // Example: "FEMALE" misses MALE and matches on the second iteration; "Female" matches
      // neither and reaches the throw.
      for (SexEnum b : SexEnum.values()) {
        if (b.value.equals(value)) {
          return b;
        }
      }
      throw new IllegalArgumentException("Unexpected value '" + value + "'");
    }

    public static class Adapter extends TypeAdapter<SexEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final SexEnum enumeration) throws IOException {
        // Emits the value string; constants and values are spelled the same here, so the JSON
        // matches the constant names.
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public SexEnum read(final JsonReader jsonReader) throws IOException {
        return SexEnum.fromValue(jsonReader.nextString());
      }
    }
  }

  /**
   * Every field except sex is a String, so names, dates, postal codes and street numbers pass
   * through as text with no format or length check in this class.
   */
  public static final String SERIALIZED_NAME_FIRST_NAME = "firstName";
  @SerializedName(SERIALIZED_NAME_FIRST_NAME)
  private String firstName;

  public static final String SERIALIZED_NAME_LAST_NAME = "lastName";
  @SerializedName(SERIALIZED_NAME_LAST_NAME)
  private String lastName;

  public static final String SERIALIZED_NAME_TITLE = "title";
  @SerializedName(SERIALIZED_NAME_TITLE)
  private String title;

  public static final String SERIALIZED_NAME_SEX = "sex";
  @SerializedName(SERIALIZED_NAME_SEX)
  private SexEnum sex;

  public static final String SERIALIZED_NAME_DATE_OF_BIRTH = "dateOfBirth";
  /**
   * Held as plain text; nothing here parses it or enforces a date format.
   */
  @SerializedName(SERIALIZED_NAME_DATE_OF_BIRTH)
  private String dateOfBirth;

  public static final String SERIALIZED_NAME_ADDRESS = "address";
  /**
   * The single address string and the split street, streetNo, zip and city fields are independent;
   * nothing in this class keeps them consistent with each other.
   */
  @SerializedName(SERIALIZED_NAME_ADDRESS)
  private String address;

  public static final String SERIALIZED_NAME_STREET = "street";
  @SerializedName(SERIALIZED_NAME_STREET)
  private String street;

  public static final String SERIALIZED_NAME_STREET_NO = "streetNo";
  @SerializedName(SERIALIZED_NAME_STREET_NO)
  private String streetNo;

  public static final String SERIALIZED_NAME_ZIP = "zip";
  @SerializedName(SERIALIZED_NAME_ZIP)
  private String zip;

  public static final String SERIALIZED_NAME_CITY = "city";
  @SerializedName(SERIALIZED_NAME_CITY)
  private String city;

  public static final String SERIALIZED_NAME_NATIONALITY = "nationality";
  @SerializedName(SERIALIZED_NAME_NATIONALITY)
  private String nationality;

  /**
   * firstNameMrz and lastNameMrz are stored separately from firstName and lastName; no code here
   * links or compares them.
   */
  public static final String SERIALIZED_NAME_FIRST_NAME_MRZ = "firstNameMrz";
  @SerializedName(SERIALIZED_NAME_FIRST_NAME_MRZ)
  private String firstNameMrz;

  public static final String SERIALIZED_NAME_LAST_NAME_MRZ = "lastNameMrz";
  @SerializedName(SERIALIZED_NAME_LAST_NAME_MRZ)
  private String lastNameMrz;

  /**
   * Returns this for chaining; passing null clears the field, and Gson then leaves the key out of
   * the output by default.
   */
  public SelfIdentUser firstName(String firstName) {
    this.firstName = firstName;
    return this;
  }

  public SelfIdentUser lastName(String lastName) {
    this.lastName = lastName;
    return this;
  }

  public SelfIdentUser title(String title) {
    this.title = title;
    return this;
  }

  /**
   * Takes the enum rather than a string, so only MALE, FEMALE or null can be set from code.
   */
  public SelfIdentUser sex(SexEnum sex) {
    this.sex = sex;
    return this;
  }

  public SelfIdentUser dateOfBirth(String dateOfBirth) {
    this.dateOfBirth = dateOfBirth;
    return this;
  }

  public SelfIdentUser address(String address) {
    this.address = address;
    return this;
  }

  public SelfIdentUser street(String street) {
    this.street = street;
    return this;
  }

  public SelfIdentUser streetNo(String streetNo) {
    this.streetNo = streetNo;
    return this;
  }

  public SelfIdentUser zip(String zip) {
    this.zip = zip;
    return this;
  }

  public SelfIdentUser city(String city) {
    this.city = city;
    return this;
  }

  public SelfIdentUser nationality(String nationality) {
    this.nationality = nationality;
    return this;
  }

  public SelfIdentUser firstNameMrz(String firstNameMrz) {
    this.firstNameMrz = firstNameMrz;
    return this;
  }

  public SelfIdentUser lastNameMrz(String lastNameMrz) {
    this.lastNameMrz = lastNameMrz;
    return this;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Compares runtime classes, so a subclass instance never equals a plain SelfIdentUser.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    SelfIdentUser selfIdentUser = (SelfIdentUser) o;
    // Compares all thirteen fields with Objects.equals, so two users are equal when every field
    // matches, with null equal only to null.
    return Objects.equals(this.firstName, selfIdentUser.firstName) &&
        Objects.equals(this.lastName, selfIdentUser.lastName) &&
        Objects.equals(this.title, selfIdentUser.title) &&
        Objects.equals(this.sex, selfIdentUser.sex) &&
        Objects.equals(this.dateOfBirth, selfIdentUser.dateOfBirth) &&
        Objects.equals(this.address, selfIdentUser.address) &&
        Objects.equals(this.street, selfIdentUser.street) &&
        Objects.equals(this.streetNo, selfIdentUser.streetNo) &&
        Objects.equals(this.zip, selfIdentUser.zip) &&
        Objects.equals(this.city, selfIdentUser.city) &&
        Objects.equals(this.nationality, selfIdentUser.nationality) &&
        Objects.equals(this.firstNameMrz, selfIdentUser.firstNameMrz) &&
        Objects.equals(this.lastNameMrz, selfIdentUser.lastNameMrz);
  }

  @Override
  public int hashCode() {
    // Uses the same thirteen fields as equals; keep both lists in step so equal users always hash
    // alike.
    return Objects.hash(firstName, lastName, title, sex, dateOfBirth, address, street, streetNo, zip, city, nationality, firstNameMrz, lastNameMrz);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class SelfIdentUser {\n");
    sb.append("    firstName: ").append(toIndentedString(firstName)).append("\n");
    sb.append("    lastName: ").append(toIndentedString(lastName)).append("\n");
    sb.append("    title: ").append(toIndentedString(title)).append("\n");
    // The sex constant prints through its toString, which is its name and here also its JSON
    // value.
    sb.append("    sex: ").append(toIndentedString(sex)).append("\n");
    sb.append("    dateOfBirth: ").append(toIndentedString(dateOfBirth)).append("\n");
    sb.append("    address: ").append(toIndentedString(address)).append("\n");
    sb.append("    street: ").append(toIndentedString(street)).append("\n");
    sb.append("    streetNo: ").append(toIndentedString(streetNo)).append("\n");
    sb.append("    zip: ").append(toIndentedString(zip)).append("\n");
    sb.append("    city: ").append(toIndentedString(city)).append("\n");
    sb.append("    nationality: ").append(toIndentedString(nationality)).append("\n");
    sb.append("    firstNameMrz: ").append(toIndentedString(firstNameMrz)).append("\n");
    sb.append("    lastNameMrz: ").append(toIndentedString(lastNameMrz)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // A null field prints as the word null rather than failing.
    if (o == null) {
      return "null";
    }
    // Indents every line after the first by four spaces, so "x\ny" becomes "x\n    y" beneath the
    // label written by the caller.
    return o.toString().replace("\n", "\n    ");
  }
}
