/*
 * Immutable record of the person being identified, where only the first and last name are
 * required. The long constructor checks those two and stores the other eleven values as given. The
 * short constructor fills all eleven with null, and the getters return each field unchanged.
 */
package de.evvono.mobile_app.sdk.internal;

import de.evvono.mobile_app.sdk.AssertNotEmptyArgumentException;

public final class SelfIdentUser {

    private final String firstName;
    private final String lastName;
    private final String title;
    private final ESex sex;
    private final String dateOfBirth;
    private final String address;
    private final String street;
    private final String streetNo;
    private final String zip;
    private final String city;
    private final String nationality;
    /**
     * The Mrz name variants are kept apart from firstName and lastName. Nothing here compares them
     * or derives one from the other.
     */
    private final String firstNameMrz;
    private final String lastNameMrz;

    /**
     * Passes eleven nulls, in the long constructor's order from title to lastNameMrz, so a user
     * built this way has only its two names set.
     */
    public SelfIdentUser(String firstName, String lastName) {
        this(firstName, lastName, null, null, null, null, null, null, null, null, null, null, null);
    }

    public SelfIdentUser(String firstName,
                         String lastName,
                         String title,
                         ESex sex,
                         String dateOfBirth,
                         String address,
                         String street,
                         String streetNo,
                         String zip,
                         String city,
                         String nationality,
                         String firstNameMrz,
                         String lastNameMrz) {
        // Only null is rejected, so a blank name is stored as given. firstName is checked first,
        // so when both names are null the exception names firstName.
        if (firstName == null) {
            throw new AssertNotEmptyArgumentException("firstName");
        }
        if (lastName == null) {
            throw new AssertNotEmptyArgumentException("lastName");
        }
        this.firstName = firstName;
        this.lastName = lastName;
        // The optional fields, from title to lastNameMrz, take no checks and may each be null.
        this.title = title;
        this.sex = sex;
        this.dateOfBirth = dateOfBirth;
        this.address = address;
        this.street = street;
        this.streetNo = streetNo;
        this.zip = zip;
        this.city = city;
        this.nationality = nationality;
        this.firstNameMrz = firstNameMrz;
        this.lastNameMrz = lastNameMrz;
    }

    public String getTitle() {
        return title;
    }

    public ESex getSex() {
        return sex;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public String getAddress() {
        return address;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNo() {
        return streetNo;
    }

    public String getZip() {
        return zip;
    }

    public String getCity() {
        return city;
    }

    public String getNationality() {
        return nationality;
    }

    public String getFirstNameMrz() {
        return firstNameMrz;
    }

    public String getLastNameMrz() {
        return lastNameMrz;
    }
}
