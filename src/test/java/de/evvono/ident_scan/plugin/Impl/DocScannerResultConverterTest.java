/*
 * Builds a DocScannerResult by hand and checks how DocScannerResultConverter maps it into a
 * SelfIdentIdDoc. The checks cover user names, birth date and sex, document number, type, id and
 * count, the validity flags, and the image list with its types and order.
 */
package de.evvono.ident_scan.plugin.Impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.evvono.ident_scan.plugin.DocScannerResult;
import de.evvono.mobile_app.sdk.internal.EDocType;
import de.evvono.mobile_app.sdk.internal.EImageType;
import de.evvono.mobile_app.sdk.internal.ESex;
import de.evvono.mobile_app.sdk.internal.SelfIdentIdDoc;

import org.junit.Test;

public class DocScannerResultConverterTest {

    @Test
    public void scannerValuesBecomeTheSelfIdentDocument() {
        DocScannerResult result = new DocScannerResult();
        result.setValid(true);
        result.setMrzValid(true);
        // Id and count come through as Integer values on the ID document.
        result.setDocId(4711);
        result.setDocName("Identity card");
        result.setDocCount(2);
        result.addResultValue(DocScannerResult.documentType, "12", -1);
        result.addResultValue(DocScannerResult.givenNamesVZ, "ERIKA", 1);
        result.addResultValue(DocScannerResult.surnameVZ, "MUSTERMANN", 1);
        // Only the surname has an MRZ value, so getFirstNameMrz stays null while getLastNameMrz is
        // filled.
        result.addResultValue(DocScannerResult.surnameMRZ, "MUSTERMANN", 1);
        result.addResultValue(DocScannerResult.dateOfBirthVZ, "12.08.1983", 1);
        // The MRZ date differs by one year from the visual one, so the assertion shows which zone
        // wins.
        result.addResultValue(DocScannerResult.dateOfBirthMRZ, "12.08.1984", 1);
        result.addResultValue(DocScannerResult.documentNumberVZ, "T22000129", 1);
        // The lowercase value f becomes ESex.FEMALE.
        result.addResultValue(DocScannerResult.sex, "f", 1);
        result.setFrontImageFilename("/files/front.jpg");
        result.setRearImageFilename("/files/rear.jpg");

        SelfIdentIdDoc doc = new DocScannerResultConverter().convertToSelfIdentIdDoc(result);

        assertEquals("ERIKA", doc.getUser().getFirstName());
        assertEquals("MUSTERMANN", doc.getUser().getLastName());
        assertNull(doc.getUser().getFirstNameMrz());
        assertEquals("MUSTERMANN", doc.getUser().getLastNameMrz());
        // the MRZ wins over the visual zone, which fills in where the MRZ has nothing
        assertEquals("12.08.1984", doc.getUser().getDateOfBirth());
        assertEquals("T22000129", doc.getIdDocument().getIdNumber());
        assertEquals(ESex.FEMALE, doc.getUser().getSex());
        assertEquals(EDocType.IDENTITY_CARD, doc.getIdDocument().getDocType());
        assertEquals(Integer.valueOf(4711), doc.getIdDocument().getDocId());
        assertEquals(Integer.valueOf(2), doc.getIdDocument().getDocCount());
        assertTrue(doc.getIdDocumentValidity().getValid());
        assertTrue(doc.getIdDocumentValidity().getMrzValid());
        // Nothing here sets document-number validity, and it reads false although a document
        // number was converted.
        assertFalse(doc.getIdDocumentValidity().getDocumentNumberValid());
        // only stored images are sent, front before rear
        assertEquals(2, doc.getImages().size());
        assertEquals(EImageType.PASS_FRONT, doc.getImages().get(0).getImageType());
        // The image keeps the stored filename as its file path.
        assertEquals("/files/front.jpg", doc.getImages().get(0).getFile().getPath());
        assertEquals(EImageType.PASS_BACK, doc.getImages().get(1).getImageType());
    }
}
