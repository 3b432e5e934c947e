/*
 * Immutable record of six validity flags from a scan, stored and returned unchanged.
 */
package de.evvono.mobile_app.sdk.internal;

/**
 * Which parts of an ID document the scanner found valid. Each flag may be null (not checked).
 */
public final class IdDocumentValidity {
    private final Boolean valid;
    private final Boolean mrzValid;
    private final Boolean dateOfBirthValid;
    private final Boolean dateOfExpiryValid;
    private final Boolean lastNameValid;
    private final Boolean documentNumberValid;

    /**
     * Six Boolean parameters in a row are easy to swap silently. The order is overall, MRZ, date
     * of birth, date of expiry, last name, document number.
     */
    public IdDocumentValidity(Boolean valid, Boolean mrzValid, Boolean dateOfBirthValid, Boolean dateOfExpiryValid,
                              Boolean lastNameValid, Boolean documentNumberValid) {
        this.valid = valid;
        this.mrzValid = mrzValid;
        this.dateOfBirthValid = dateOfBirthValid;
        this.dateOfExpiryValid = dateOfExpiryValid;
        this.lastNameValid = lastNameValid;
        this.documentNumberValid = documentNumberValid;
    }

    /**
     * Each getter may return null. Unboxing that in a condition throws NullPointerException, while
     * Boolean.TRUE.equals treats null as not valid.
     */
    public Boolean getValid() { return valid; }

    public Boolean getMrzValid() { return mrzValid; }

    public Boolean getDateOfBirthValid() { return dateOfBirthValid; }

    public Boolean getDateOfExpiryValid() { return dateOfExpiryValid; }

    public Boolean getLastNameValid() { return lastNameValid; }

    public Boolean getDocumentNumberValid() { return documentNumberValid; }
}
