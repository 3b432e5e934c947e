/*
 * Turns a DocScannerResult into the SelfIdentIdDoc the identification SDK expects: a user, an ID
 * document, a validity record and a list of photo files. The convert call stores the input in a
 * field, which every generate and getter method then reads, so one instance handles one conversion
 * at a time. Dates, document number and issuing state prefer the MRZ value and fall back to the
 * visual zone, while the primary names come from the visual zone and the MRZ names are passed
 * separately.
 */
package de.evvono.ident_scan.plugin.Impl;

import de.evvono.ident_scan.plugin.DocScannerResult;
import de.evvono.ident_scan.plugin.IConvertDocScannerResult;
import de.evvono.mobile_app.sdk.internal.EDocType;
import de.evvono.mobile_app.sdk.internal.EImageType;
import de.evvono.mobile_app.sdk.internal.ESex;
import de.evvono.mobile_app.sdk.internal.IdDocument;
import de.evvono.mobile_app.sdk.internal.IdDocumentValidity;
import de.evvono.mobile_app.sdk.internal.SelfIdentIdDoc;
import de.evvono.mobile_app.sdk.internal.SelfIdentImage;
import de.evvono.mobile_app.sdk.internal.SelfIdentUser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DocScannerResultConverter implements IConvertDocScannerResult {

    /**
     * Replaced on each convert call; the generate methods read it instead of taking a parameter,
     * so overlapping calls on one instance would mix their inputs.
     */
    private DocScannerResult docScannerResult = null;

    @Override
    public SelfIdentIdDoc convertToSelfIdentIdDoc(DocScannerResult docScannerResult) {
        this.docScannerResult = docScannerResult;
        // Builds the user, the document and the validity record in that order, then the photo
        // list.
        return generateSelfIdentIdDoc();
    }

    private SelfIdentIdDoc generateSelfIdentIdDoc() {
        SelfIdentUser user = generateUser();
        IdDocument idDocument = generateIdDocument();
        IdDocumentValidity idDocumentValidity = generateIdDocumentValidity();
        // Photos are added in the order front, rear, portrait, and only for images that have a
        // file name; each is labelled image/jpeg.
        List<SelfIdentImage> photos = new ArrayList<>();
        if (docScannerResult.getFrontImageFilename() != null) {
            photos.add(new SelfIdentImage(
                    new File(docScannerResult.getFrontImageFilename()),
                    "image/jpeg",
                    EImageType.PASS_FRONT
            ));
        }
        if (docScannerResult.getRearImageFilename() != null) {
            photos.add(new SelfIdentImage(
                    new File(docScannerResult.getRearImageFilename()),
                    "image/jpeg",
                    EImageType.PASS_BACK
            ));
        }
        if (docScannerResult.getPortraitImageFilename() != null) {
            photos.add(new SelfIdentImage(
                    new File(docScannerResult.getPortraitImageFilename()),
                    "image/jpeg",
                    EImageType.PASS_PORTRAIT
            ));
        }

        return new SelfIdentIdDoc(user, idDocument, idDocumentValidity, photos);
    }

    private SelfIdentUser generateUser() {
        // Visual-zone names default to an empty string when absent, while the MRZ name variants
        // passed last may be null.
        return new SelfIdentUser(
                getGivenNames(),
                getSurname(),
                null,
                convertToESex(docScannerResult.getValue(DocScannerResult.sex)),
                getDateOfBirth(),
                docScannerResult.getValue(DocScannerResult.address),
                null,
                null,
                null,
                null,
                docScannerResult.getValue(DocScannerResult.nationalityCode),
                getGivenNamesMrz(),
                getSurnameMrz()
        );
    }

    private IdDocument generateIdDocument() {
        // The document type string holds the scanner's numeric type code, which convertToEDocType
        // turns into an EDocType.
        return new IdDocument(
                convertToEDocType(docScannerResult.getValue(DocScannerResult.documentType)),
                docScannerResult.getValue(DocScannerResult.authority),
                normalizeDateString(docScannerResult.getValue(DocScannerResult.dateOfIssue)),
                getDateOfExpiry(),
                getDocumentNumber(),
                docScannerResult.getValue(DocScannerResult.mrzStrings),
                null,
                null,
                getIssuingStateCode(),
                docScannerResult.getDocName(),
                docScannerResult.getDocId(),
                docScannerResult.getDocCount()
        );
    }

    private IdDocumentValidity generateIdDocumentValidity() {
        // The flags come from the check-digit cases in DocScanner.storeValue and the overall
        // verification result.
        return new IdDocumentValidity(
                docScannerResult.getValid(),
                docScannerResult.isMrzValid(),
                docScannerResult.isDateOfBirthValid(),
                docScannerResult.isDateOfExpiryValid(),
                null,
                docScannerResult.isDocumentNumberValid()
        );
    }

    private String getGivenNames() {
        // Returns an empty string rather than null when no visual-zone value was read.
        String vzName = docScannerResult.getValue(DocScannerResult.givenNamesVZ);
        return vzName == null ? "" : vzName;
    }


    private String getSurname() {
        String vzName = docScannerResult.getValue(DocScannerResult.surnameVZ);
        return vzName == null ? "" : vzName;
    }

    /**
     * May be null when no MRZ given names were read.
     */
    private String getGivenNamesMrz() {
        return docScannerResult.getValue(DocScannerResult.givenNamesMRZ);
    }

    private String getSurnameMrz() {
        return docScannerResult.getValue(DocScannerResult.surnameMRZ);
    }

    private String getDateOfBirth() {
        // MRZ first, visual zone as fallback; null if neither was read.
        String dob = docScannerResult.getValue(DocScannerResult.dateOfBirthMRZ);
        if (dob == null) {
            dob = docScannerResult.getValue(DocScannerResult.dateOfBirthVZ);
        }
        return normalizeDateString(dob);
    }

    private String getDateOfExpiry() {
        String doe = docScannerResult.getValue(DocScannerResult.dateOfExpiryMRZ);
        if (doe == null) {
            doe = docScannerResult.getValue(DocScannerResult.dateOfExpiryVZ);
        }
        return normalizeDateString(doe);
    }

    /**
     * Same MRZ-then-visual-zone precedence as the dates, but returned without date handling.
     */
    private String getDocumentNumber() {
        String dno = docScannerResult.getValue(DocScannerResult.documentNumberMRZ);
        if (dno == null) {
            dno = docScannerResult.getValue(DocScannerResult.documentNumberVZ);
        }
        return dno;
    }

    private String getIssuingStateCode() {
        String isc = docScannerResult.getValue(DocScannerResult.issuingStateCodeMRZ);
        if (isc == null) {
            isc = docScannerResult.getValue(DocScannerResult.issuingStateCodeVZ);
        }
        return isc;
    }

    private ESex convertToESex(String value) {
        // Case-insensitive: "m" gives MALE and "F" gives FEMALE; null or any other letter, such as
        // "X", gives null.
        if (value == null) {
            return null;
        }

        if (value.toUpperCase().equals("F")) {
            return ESex.FEMALE;
        }

        if (value.toUpperCase().equals("M")) {
            return ESex.MALE;
        }

        return null;
    }

    private EDocType convertToEDocType(String docCode) {
        // Null or empty gives UNDEFINED without parsing.
        if (docCode == null || docCode.length() == 0) {
            return EDocType.UNDEFINED;
        }
        // Expects a decimal integer string, as DocScanner writes with String.valueOf; for example
        // "12" gives IDENTITY_CARD and "99" falls through to UNDEFINED.
        int docTypeCode = Integer.parseInt(docCode);
        // scanner document type codes
        switch (docTypeCode) {
            case 11:
                return EDocType.PASSPORT;
            case 12:
                return EDocType.IDENTITY_CARD;
            case 215:
                return EDocType.RESIDENCE_PERMIT;
            case 49:
                return EDocType.DRIVING_LICENSE;
        }

        return EDocType.UNDEFINED;
    }

    /**
     * Returns its input unchanged, so null stays null and the scanner's day.month.year pattern
     * passes through as is.
     */
    private String normalizeDateString(String dateString) {
        return dateString;
    }

}
