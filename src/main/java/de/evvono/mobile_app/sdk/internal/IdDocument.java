/*
 * Immutable record of twelve values read from an ID document. The constructor checks only docType
 * and stores the rest unchecked; each getter returns its field unchanged.
 */
package de.evvono.mobile_app.sdk.internal;

import de.evvono.mobile_app.sdk.AssertNotNullArgumentException;

/**
 * The data read from an ID document. Only the document type is required; dates are kept in the
 * form the scanner gave them.
 */
public final class IdDocument {
    private final EDocType docType;
    private final String authority;
    private final String dateOfIssue;
    /**
     * Both dates stay Strings, so no format is checked or parsed here.
     */
    private final String dateOfExpiry;
    private final String idNumber;
    private final String mrz;
    private final String nameAtBirth;
    private final String placeOfBirth;
    private final String issuingCountryCode;
    private final String docName;
    /**
     * Boxed as Integer so that a missing value can be null rather than zero. Unboxing a null one
     * throws NullPointerException.
     */
    private final Integer docId;
    private final Integer docCount;

    /**
     * Parameters are positional and mostly Strings, so swapped arguments such as dateOfIssue and
     * dateOfExpiry, or authority and placeOfBirth, compile without error.
     */
    public IdDocument(EDocType docType, String authority, String dateOfIssue, String dateOfExpiry, String idNumber, String mrz,
                      String nameAtBirth, String placeOfBirth, String issuingCountryCode, String docName, Integer docId, Integer docCount) {
        // EDocType.UNDEFINED is non-null and passes this check, so only a missing type is
        // rejected.
        if (docType == null) throw new AssertNotNullArgumentException("docType");

        this.docType = docType;
        this.authority = authority;
        this.dateOfIssue = dateOfIssue;
        this.dateOfExpiry = dateOfExpiry;
        this.idNumber = idNumber;
        this.mrz = mrz;
        this.nameAtBirth = nameAtBirth;
        this.placeOfBirth = placeOfBirth;
        this.issuingCountryCode = issuingCountryCode;
        this.docName = docName;
        this.docId = docId;
        this.docCount = docCount;
    }

    public EDocType getDocType() { return docType; }

    public String getAuthority() { return authority; }

    public String getDateOfIssue() { return dateOfIssue; }

    public String getDateOfExpiry() { return dateOfExpiry; }

    public String getIdNumber() { return idNumber; }

    public String getMrz() { return mrz; }

    public String getNameAtBirth() { return nameAtBirth; }

    public String getPlaceOfBirth() { return placeOfBirth; }

    public String getIssuingCountryCode() { return issuingCountryCode; }

    public String getDocName() { return docName; }

    public Integer getDocId() { return docId; }

    public Integer getDocCount() { return docCount; }
}
