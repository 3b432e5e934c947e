/*
 * Collects one scan's output: keyed text values, each with a verification code and kept in
 * insertion order. It also holds optional images, image file names, validity flags and document
 * identification. The values live in a list and in a map from key to list index, which
 * addResultValue keeps in step. getValue reads through the map, and toString walks the list. Each
 * string constant's value equals its own name, and the constants serve as keys for addResultValue
 * and getValue.
 */
package de.evvono.ident_scan.plugin;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;

public class DocScannerResult {

    /**
     * The MRZ and VZ suffixes mark separate entries for the same field, so both can be present at
     * once.
     */
    public final static String overallResult="overallResult";

    public final static String documentType="documentType";
    public final static String issuingStateCodeMRZ="issuingStateCodeMRZ";
    public final static String issuingStateNameMRZ="issuingStateNameMRZ";
    public final static String issuingStateCodeVZ="issuingStateCodeVZ";
    public final static String issuingStateNameVZ="issuingStateNameVZ";

    public final static String documentTypeName="documentTypeName";
    public final static String documentTypeID="documentTypeID";
    public final static String docClassCode="docClassCode";

    public final static String documentNumberMRZ ="documentNumberMRZ";
    public final static String documentNumberCheckDigit="documentNumberCheckDigit";
    public final static String documentNumberVZ ="documentNumberVZ";

    public final static String dateOfBirthCheckDigit="dateOfBirthCheckDigit";
    public final static String dateOfBirthMRZ ="dateOfBirthMRZ";
    public final static String dateOfBirthVZ ="dateOfBirthVZ";

    public final static String dateOfExpiryMRZ ="dateOfExpiryMRZ";
    public final static String dateOfExpiryCheckDigit="dateOfExpiryCheckDigit";
    public final static String dateOfExpiryVZ ="dateOfExpiryVZ";

    public final static String sex="sex";

    public final static String surnameMRZ ="surnameMRZ";
    public final static String surnameVZ ="surnameVZ";
    public final static String givenNamesMRZ ="givenNamesMRZ";
    public final static String givenNamesVZ ="givenNamesVZ";
    public final static String surnameAndGivenNamesMRZ ="surnameAndGivenNamesMRZ";
    public final static String surnameAndGivenNamesVZ ="surnameAndGivenNamesVZ";
    public final static String nationalityCode="nationalityCode";
    public final static String nationality="nationality";

    public final static String address ="address";
    public final static String dateOfIssue ="dateOfIssue";
    public final static String authority ="authority";
    public final static String placeOfBirth ="placeOfBirth";
    public final static String placeOfIssue ="placeOfIssue";


    public final static String finalCheckDigit="finalCheckDigit";
    public final static String mrzStrings="mrzStrings";
    public final static String mrzStringsWithCorrectChecksum="mrzStringsWithCorrectChecksum";


    /**
     * Holds the values in first-insertion order; keyToIndex maps each key to its position here, so
     * each key appears at most once in this list.
     */
    private ArrayList<DocScannerResultValue> values=null;
    private HashMap<String, Integer> keyToIndex =null;

    private Bitmap portraitImage=null;
    private Bitmap signatureImage=null;
    private Bitmap documentFrontImage =null;
    private Bitmap documentRearImage =null;

    private String frontImageFilename=null;
    private String rearImageFilename=null;
    private String portraitImageFilename=null;

    private boolean mrzValid=false;
    private boolean documentNumberValid=false;
    private boolean dateOfExpiryValid=false;
    private boolean dateOfBirthValid=false;
    /**
     * Boxed, so null means the overall validity was never set, unlike the four primitive flags
     * above, which start false.
     */
    private Boolean valid=null;

    private String docName=null;
    private Integer docId=null;
    private Integer docCount=0;



    public Boolean getValid() {
        return valid;
    }

    public void setValid(Boolean pValid) {
        valid=pValid;
    }

    public boolean isDocumentNumberValid() {
        return documentNumberValid;
    }

    public void setDocumentNumberValid(boolean documentNumberValid) {
        this.documentNumberValid = documentNumberValid;
    }

    public boolean isMrzValid() {
        return mrzValid;
    }

    public void setMrzValid(boolean mrzValid) {
        this.mrzValid = mrzValid;
    }


    public boolean isDateOfExpiryValid() {
        return dateOfExpiryValid;
    }

    public void setDateOfExpiryValid(boolean dateOfExpiryValid) {
        this.dateOfExpiryValid = dateOfExpiryValid;
    }

    public boolean isDateOfBirthValid() {
        return dateOfBirthValid;
    }

    public void setDateOfBirthValid(boolean dateOfBirthValid) {
        this.dateOfBirthValid = dateOfBirthValid;
    }

    public Bitmap getPortraitImage() {
        return portraitImage;
    }

    public void setPortraitImage(Bitmap pPortraitImage) {
        portraitImage = pPortraitImage;
    }

    public Bitmap getSignatureImage() {
        return signatureImage;
    }

    public void setSignatureImage(Bitmap pSignatureImage) {
        signatureImage = pSignatureImage;
    }

    public Bitmap getDocumentFrontImage() {
        return documentFrontImage;
    }

    public void setDocumentFrontImage(Bitmap pDocumentFrontImage) {
        documentFrontImage = pDocumentFrontImage;
    }

    public Bitmap getDocumentRearImage() {
        return documentRearImage;
    }

    public void setDocumentRearImage(Bitmap pDocumentRearImage) {
        documentRearImage = pDocumentRearImage;
    }

    public String getFrontImageFilename() {
        return frontImageFilename;
    }

    public void setFrontImageFilename(String pFrontImageFilename) {
        frontImageFilename = pFrontImageFilename;
    }

    public String getRearImageFilename() {
        return rearImageFilename;
    }

    public void setRearImageFilename(String pRearImageFilename) {
        rearImageFilename = pRearImageFilename;
    }

    public String getPortraitImageFilename() {
        return portraitImageFilename;
    }

    public void setPortraitImageFilename(String pPortraitImageFilename) {
        portraitImageFilename = pPortraitImageFilename;
    }

    public String getDocName() {
        return docName;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public Integer getDocId() {
        return docId;
    }

    public void setDocId(Integer docId) {
        this.docId = docId;
    }

    public Integer getDocCount() { return docCount;  }

    public void setDocCount(Integer docCount) {this.docCount = docCount; }



    /**
     * Both containers are created here, so addResultValue and getValue never see them null.
     */
    public DocScannerResult()
    {
        values=new ArrayList<DocScannerResultValue>();
        keyToIndex =new HashMap<String,Integer>();
    }

    /**
     * Adds or replaces the entry for key. A repeated key overwrites in place and keeps its
     * position. For example, adding documentType, then sex, then documentType again leaves two
     * entries, with documentType still at index 0 and holding the newer value.
     */
    public void addResultValue(String key, String value, int verificationResult)
    {
        if (keyToIndex.containsKey(key))
        {
            int index=keyToIndex.get(key);
            values.set(index,new DocScannerResultValue(key,value,verificationResult));

        }
        else
        {
            values.add(new DocScannerResultValue(key, value,verificationResult));
            // The new entry is last, so its index is size()-1, which holds only after the add.
            keyToIndex.put(key,values.size()-1);
        }

    }

    /**
     * True once key has been added, even if its value was null.
     */
    private boolean hasValue(String key)
    {
        return keyToIndex.containsKey(key);
    }

    /**
     * Returns null both for an unknown key and for a key stored with a null value, so this method
     * cannot tell the two apart.
     */
    public String getValue(String key)
    {
        if (!keyToIndex.containsKey(key)) return null;
        int index=keyToIndex.get(key);
        return values.get(index).getValue();
    }

    /**
     * Returns the backing list itself, in insertion order, with the positions recorded in
     * keyToIndex.
     */
    public ArrayList<DocScannerResultValue> getValues() {
        return values;
    }

    @Override
    public String toString()
    {
        // Writes one line per entry in insertion order, each ending with a newline, for example
        // "sex : F positive(1)".
        StringBuilder sb=new StringBuilder();
        for (DocScannerResultValue val : values ) {
            sb.append(val.toString() + "\n");
        }
        return sb.toString();
    }
}
