/*
 * Wraps a third-party document-reader SDK behind IDocScanner and turns its scan output into a
 * DocScannerResult. init prepares the reader's "Full" database and, inside that callback,
 * initializes the reader with the license; only a successful initialization sets the flag that
 * scan checks before it starts. scan resets the per-scan page counter, sets the reader's look and
 * processing options, and opens the scanner. Its callback reacts to in-between page events and, on
 * a final action, builds the result with retrieveResults and storeValue and hands it to the
 * caller's completion. The instance is a lazily created singleton, and the page counter and helper
 * text are fields it shares across callbacks.
 */
package de.evvono.ident_scan.plugin.Impl;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;

import com.ralnevio.documentreader.api.DocumentReader;
import com.ralnevio.documentreader.api.completions.IDocumentReaderCompletion;
import com.ralnevio.documentreader.api.completions.IDocumentReaderInitCompletion;
import com.ralnevio.documentreader.api.completions.IDocumentReaderPrepareCompletion;
import com.ralnevio.documentreader.api.enums.eGraphicFieldType;
import com.ralnevio.documentreader.api.errors.DocumentReaderException;
import com.ralnevio.documentreader.api.results.DocumentReaderDocumentType;
import com.ralnevio.documentreader.api.results.DocumentReaderResults;
import com.ralnevio.documentreader.api.results.DocumentReaderTextField;
import com.ralnevio.documentreader.api.results.DocumentReaderValue;

import de.evvono.ident_scan.plugin.DocScannerResult;
import de.evvono.ident_scan.plugin.IDocScanner;
import de.evvono.ident_scan.plugin.R;

import java.util.List;

/**
 * Has a private constructor, so Instance() is the only way to obtain it; the initialized flag and
 * page counter therefore live as long as the process holds the static instance.
 */
public class DocScanner implements IDocScanner {
    private static final String LOG_TAG = "DocScanner";
    /**
     * Created on the first call to Instance() and reused by every later call.
     */
    private static DocScanner _instance;
    /**
     * Set to true only inside the reader-initialization callback when the SDK reports success;
     * scan refuses to start while it is false.
     */
    private boolean initialized = false;
    /**
     * The prompt shown over the camera view; it is rebuilt for the first page at scan start and
     * replaced when the SDK asks for a further page.
     */
    private SpannableString helperText;
    /**
     * Largest morePagesAvailable value reported during the current scan; reset at the start of
     * each scan and used to compute the document page count.
     */
    int highestMoreAvailablePageCount = 0;

    private DocScanner() {
        initialized = false;
    }

    /**
     * Lazily creates the singleton on first use; later calls return the same object.
     */
    public static DocScanner Instance() {
        if (_instance == null)
            _instance = new DocScanner();
        return _instance;
    }

    @Override
    public void init(final Context context, byte[] license, final IInitCompletion completion) {
        // If the SDK already reports itself ready, preparation is skipped and success is reported
        // at once with an empty message.
        if (!DocumentReader.Instance().getDocumentReaderIsReady()) {
            try {
                // Preparation is asynchronous, and initializeReader is called from its completion
                // regardless of the boolean outcome, so initialization is attempted even after a
                // failed preparation.
                DocumentReader.Instance().prepareDatabase(context, "Full", new IDocumentReaderPrepareCompletion() {

                    // Progress updates are ignored; no UI reflects database preparation.
                    @Override
                    public void onPrepareProgressChanged(int i) {

                    }

                    @Override
                    public void onPrepareCompleted(boolean b, DocumentReaderException error) {
                        DocumentReader.Instance().initializeReader(context, license, new IDocumentReaderInitCompletion() {
                            @Override
                            public void onInitCompleted(boolean bool, DocumentReaderException initError)
                            {
                                // Only a successful initialization flips the flag; on failure it
                                // keeps its previous value.
                                if(bool)
                                {
                                    initialized = true;
                                }

                                // the error of the database preparation is reported, else
                                // that of the reader initialization
                                if (error != null)
                                {
                                    completion.onInitCompleted(bool, error.getLocalizedMessage());
                                }
                                else if (initError != null)
                                {
                                    completion.onInitCompleted(bool, initError.getLocalizedMessage());
                                }
                                else
                                {
                                    // An empty string signals "no error", the same convention used
                                    // by every scan completion path below.
                                    completion.onInitCompleted(bool, "");
                                }
                            }
                        });
                    }
                });
            } catch (Exception e) {
                // Only exceptions thrown while starting preparation arrive here; failures that
                // happen later come through the callbacks instead.
                e.printStackTrace();
                completion.onInitCompleted(false, e.getMessage());
            }
        }else{
            completion.onInitCompleted(true, "");
        }
    }

    @Override
    public void scan(final Context context, boolean multipageProcessing, final IScanCompletion completion) {
        // Guards against using the reader before init has completed successfully; the caller gets
        // Action.Error and no result.
        if (!initialized){
            completion.onScanCompleted(null, Action.Error, "not initalized");
            return;
        }

        // Each customization change is a separate edit/apply pair on the shared SDK instance, made
        // before showScanner so the settings are in place when the scanner opens.
        DocumentReader.Instance().customization().edit().setShowResultStatusMessages(true).apply();
        DocumentReader.Instance().customization().edit().setShowStatusMessages(true).apply();
        DocumentReader.Instance().customization().edit().setStatusTextSize(18).apply();
        DocumentReader.Instance().customization().edit().setResultStatusTextSize(18).apply();
        DocumentReader.Instance().customization().edit().setResultStatusBackgroundColor("#05b1fb").apply();
        DocumentReader.Instance().customization().edit().setMultipageButtonBackgroundColor("#05b1fb").apply();

        // Process parameters are set on the SDK singleton, and every scan writes them again, so
        // the multipageProcessing argument of the latest call is the one in effect.
        DocumentReader.Instance().processParams().scenario = "FullProcess";
        DocumentReader.Instance().processParams().multipageProcessing = multipageProcessing;

        DocumentReader.Instance().functionality().edit().setVideoCaptureMotionControl(true).apply();
        DocumentReader.Instance().functionality().edit().setSkipFocusingFrames(true).apply();
        // Dates in the scan result come back in this day.month.year pattern; the converter passes
        // date strings through unchanged.
        DocumentReader.Instance().processParams().dateFormat = "DD.MM.YYYY";


        // Overall scan timeout of 120 seconds.
        DocumentReader.Instance().processParams().timeout = 120.0;
        DocumentReader.Instance().processParams().timeoutFromFirstDetect = 0.0;
        DocumentReader.Instance().processParams().timeoutFromFirstDocType = 0.0;

        DocumentReader.Instance().functionality().edit().setShowSkipNextPageButton(false).apply();

        // Reset so page counts from an earlier scan do not inflate this scan's document count.
        highestMoreAvailablePageCount = 0;



        // First-page prompt, enlarged to 1.5 times the normal size across its full length.
        helperText = new SpannableString(context.getString(R.string.doc_scanner_helper_text_first_page));
        helperText.setSpan(new RelativeSizeSpan(1.5f), 0, helperText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // These use apply() because the scanner is not yet open; the page callback later uses
        // applyImmediately(context) to change the prompt while scanning is in progress.
        DocumentReader.Instance().customization().edit().setCustomStatusPositionMultiplier(0.2f).apply();
        DocumentReader.Instance().customization().edit().setCustomLabelStatus(helperText).apply();



        // The completion passed to scan is invoked only for actions 1, 2 and 3; action 8 only
        // updates the counter and prompt, and any other action code is logged and otherwise
        // ignored.
        DocumentReader.Instance().showScanner(context, new IDocumentReaderCompletion() {
            @Override
            public void onCompleted(int action, DocumentReaderResults results, DocumentReaderException error) {

                Log.d(LOG_TAG, "action=" + action + "\n");
                // 1 = complete, 8 = more pages available, 2 = cancel, 3 = error
                if (action == 1) {



                    // retrieveResults reads documentType.get(0), so a missing or empty type list
                    // is reported as Error_Unknown_Doctype before that call and no result is
                    // returned.
                    if (results == null || results.documentType == null || results.documentType.size() == 0){
                        if (error != null)
                        {
                            completion.onScanCompleted(null, Action.Error_Unknown_Doctype, error.getLocalizedMessage());
                        }
                        else
                        {
                            completion.onScanCompleted(null, Action.Error_Unknown_Doctype, "");
                        }
                        return;
                    }

                    // Safe to read the first document type here because the check above ensured
                    // the list is non-empty.
                    DocScannerResult docScannerResult = retrieveResults(results);
                    // one has already been taken
                    docScannerResult.setDocCount(highestMoreAvailablePageCount + 1);

                    // The action stays Complete even when the SDK also passes an error; the error
                    // text is forwarded alongside the result.
                    if (error != null)
                    {
                        completion.onScanCompleted(docScannerResult, Action.Complete, error.getLocalizedMessage());
                    }
                    else
                    {
                        completion.onScanCompleted(docScannerResult, Action.Complete, "");
                    }
                } else if (action == 8) {
                    if (results != null){
                        // Keeps the maximum reported value, so a later, smaller count does not
                        // lower it; for example, a single page event with morePagesAvailable 1
                        // followed by completion gives a docCount of 2.
                        int pagesAvailable = results.morePagesAvailable;
                        if (pagesAvailable > highestMoreAvailablePageCount){
                            highestMoreAvailablePageCount = pagesAvailable;
                        }
                        List<DocumentReaderDocumentType> documentType = results.documentType;
                        // Document type 12, which the converter maps to IDENTITY_CARD, selects the
                        // ID-card wording for the next page; any other or missing type gets the
                        // generic second-page text.
                        if (documentType != null && !documentType.isEmpty() && documentType.get(0) != null && documentType.get(0).dType == 12) {
                            helperText = new SpannableString(context.getString(R.string.doc_scanner_helper_text_second_page_id_card));
                        } else {
                            helperText = new SpannableString(context.getString(R.string.doc_scanner_helper_text_second_page_other));
                        }
                        helperText.setSpan(new RelativeSizeSpan(1.5f), 0, helperText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // applyImmediately is used because the scanner is already showing and the
                        // new prompt must appear for the next page.
                        DocumentReader.Instance().customization().edit().setCustomStatusPositionMultiplier(0.2f).applyImmediately(context);
                        DocumentReader.Instance().customization().edit().setCustomLabelStatus(helperText).applyImmediately(context);
                    }

                } else if (action == 2) {
                    // Cancel always returns a null result; any SDK error text is still passed
                    // along.
                    if (error != null)
                    {
                        completion.onScanCompleted(null, Action.Canceled, error.getLocalizedMessage());
                    }
                    else
                    {
                        completion.onScanCompleted(null, Action.Canceled, "");
                    }
                } else if (action == 3) {
                    if (error != null)
                    {
                        completion.onScanCompleted(null, Action.Error, error.getLocalizedMessage());
                    }
                    else
                    {
                        completion.onScanCompleted(null, Action.Error, "");
                    }
                }
            }

        });

    }


    /**
     * Precondition: results.documentType is non-empty, because element 0 is read without a check;
     * the caller ensures this before calling.
     */
    private DocScannerResult retrieveResults(DocumentReaderResults results) {

        if (results == null)
            return null;

        // Only the first detected document type is used for the ID, name and type code.
        DocumentReaderDocumentType docType = results.documentType.get(0);

        Log.d(LOG_TAG, "more pages available: " + results.morePagesAvailable + "\n");

        String overallResult = "overallResult : " + results.getOverallResult() + "\n";
        Log.d(LOG_TAG, overallResult);

        DocScannerResult docScannerResult = new DocScannerResult();
        // overall result 2 = verification failed, 1 = passed
        if(results.getOverallResult() == 2)
        {
            docScannerResult.setValid(false);
        }else
        {
            docScannerResult.setValid(results.getOverallResult() == 1);
        }

        docScannerResult.setDocId(docType.documentID);
        docScannerResult.setDocName(docType.name);

        // Metadata entries use validity -1, outside the 0, 1 and 2 codes the scanner reports for
        // text fields.
        docScannerResult.addResultValue(DocScannerResult.documentTypeID, String.valueOf(docType.documentID), -1);
        docScannerResult.addResultValue(DocScannerResult.documentTypeName, docType.name, -1);
        docScannerResult.addResultValue(DocScannerResult.documentType, String.valueOf(docType.dType), -1);
        docScannerResult.addResultValue(DocScannerResult.overallResult, String.valueOf(results.getOverallResult()), -1);


        if(results.textResult != null && results.textResult.fields != null) {
            for (DocumentReaderTextField field : results.textResult.fields) {
                results.getTextFieldValueByType(field.fieldType, field.lcid);
                // Each value of a field is stored separately; values of the same field type from
                // different sources reach different keys through sourceType in storeValue.
                for (DocumentReaderValue value : field.values) {
                    // Logged format, for example "X: 8(0,positive,MRZ)" for a surname value read
                    // from the MRZ with validity 1.
                    String line = value.value + ": " + field.fieldType + "(" +  field.lcid + "," + verificationResultText(value.validity) + "," + sourceTypeText(value.sourceType) + ")" + "\n";
                    Log.d(LOG_TAG, line);

                    storeValue(docScannerResult, field.fieldType, value.value, value.sourceType, value.validity);
                }
            }
        }

        // 201 = portrait
        docScannerResult.setPortraitImage(results.getGraphicFieldImageByType(eGraphicFieldType.GF_PORTRAIT));

        // 207 = document image, page 0 = front, page 1 = rear
        docScannerResult.setDocumentFrontImage(results.getGraphicFieldImageByType(eGraphicFieldType.GF_DOCUMENT_IMAGE, -1, 0));
        docScannerResult.setDocumentRearImage(results.getGraphicFieldImageByType(eGraphicFieldType.GF_DOCUMENT_IMAGE, -1, 1));

        // 204 = signature
        docScannerResult.setSignatureImage(results.getGraphicFieldImageByType(eGraphicFieldType.GF_SIGNATURE));

        // Logs the fully assembled result, images included as far as toString shows them.
        String resultAsString = "\nRESULT\n" + docScannerResult.toString();
        Log.d(LOG_TAG, resultAsString);

        return docScannerResult;
    }

    // sourceType 3 = MRZ, 17 = visual zone; validity 1 = positive
    private void storeValue(DocScannerResult docScannerResult, int fieldType, String value, int sourceType, int validity) {
        // Field types not listed fall to default and are dropped; in the split cases, a source
        // type other than 3 or 17 is dropped as well.
        switch(fieldType) {
            case 17:        docScannerResult.addResultValue(DocScannerResult.address, value, validity); break;
            case 24:      docScannerResult.addResultValue(DocScannerResult.authority, value, validity); break;
            // Date of birth is kept apart by source, so the converter can prefer the MRZ value and
            // fall back to the visual zone.
            case 5:
                if (sourceType == 3) {
                    docScannerResult.addResultValue(DocScannerResult.dateOfBirthMRZ, value, validity);
                } else if (sourceType == 17) {
                    docScannerResult.addResultValue(DocScannerResult.dateOfBirthVZ, value, validity);
                }
                break;
            case 3:
                if (sourceType == 3) {
                    docScannerResult.addResultValue(DocScannerResult.dateOfExpiryMRZ, value, validity);
                } else if (sourceType == 17) {
                    docScannerResult.addResultValue(DocScannerResult.dateOfExpiryVZ, value, validity);
                }

                break;
            case 4:  docScannerResult.addResultValue(DocScannerResult.dateOfIssue, value, validity); break;
            case 0:  docScannerResult.addResultValue(DocScannerResult.docClassCode, value, validity); break;
            case 2:
                if (sourceType == 3) {
                    docScannerResult.addResultValue(DocScannerResult.documentNumberMRZ, value, validity);
                } else if (sourceType == 17) {
                    docScannerResult.addResultValue(DocScannerResult.documentNumberVZ, value, validity);
                }
                break;
            case 1:
                if (sourceType == 3) {
                    docScannerResult.addResultValue(DocScannerResult.issuingStateCodeMRZ, value, validity);
                } else if (sourceType == 17) {
                    docScannerResult.addResultValue(DocScannerResult.issuingStateCodeVZ, value, validity);
                }
                break;
            case 38:
                if (sourceType == 3) {
                    docScannerResult.addResultValue(DocScannerResult.issuingStateNameMRZ, value, validity);
                } else if (sourceType == 17) {
                    docScannerResult.addResultValue(DocScannerResult.issuingStateNameVZ, value, validity);
                }
                break;
            case 11:     		            docScannerResult.addResultValue(DocScannerResult.nationality, value, validity); break;
            case 26:                        docScannerResult.addResultValue(DocScannerResult.nationalityCode, value, validity); break;
            // If several values arrive for this field type, each call overwrites mrzValid, so the
            // last value in the loop decides the flag.
            case 84:
                docScannerResult.addResultValue(DocScannerResult.finalCheckDigit, value, validity);
                docScannerResult.setMrzValid(validity == 1);
                break;
            case 51:                         docScannerResult.addResultValue(DocScannerResult.mrzStrings, value, validity); break;
            case 172:  docScannerResult.addResultValue(DocScannerResult.mrzStringsWithCorrectChecksum, value, validity); break;
            case 12:                                docScannerResult.addResultValue(DocScannerResult.sex, value, validity); break;
            case 9:
                if (sourceType == 3) {
                    docScannerResult.addResultValue(DocScannerResult.givenNamesMRZ, value, validity);
                } else if (sourceType == 17) {
                    docScannerResult.addResultValue(DocScannerResult.givenNamesVZ, value, validity);
                }
                break;
            case 25:
                if (sourceType == 3) {
                    docScannerResult.addResultValue(DocScannerResult.surnameAndGivenNamesMRZ, value, validity);
                } else if (sourceType == 17) {
                    docScannerResult.addResultValue(DocScannerResult.surnameAndGivenNamesVZ, value, validity);
                }
                break;
            case 8:
                if (sourceType == 3) {
                    docScannerResult.addResultValue(DocScannerResult.surnameMRZ, value, validity);
                } else if (sourceType == 17) {
                    docScannerResult.addResultValue(DocScannerResult.surnameVZ, value, validity);
                }
                break;
            // The check-digit value is stored and its validity sets the date-of-birth flag; as
            // with the MRZ flag, the last value seen wins.
            case 81:
                docScannerResult.addResultValue(DocScannerResult.dateOfBirthCheckDigit, value, validity);
                docScannerResult.setDateOfBirthValid(validity == 1);
                break;
            case 82:
                docScannerResult.addResultValue(DocScannerResult.dateOfExpiryCheckDigit, value, validity);
                docScannerResult.setDateOfExpiryValid(validity == 1);
                break;
            case 80:
                docScannerResult.addResultValue(DocScannerResult.documentNumberCheckDigit, value, validity);
                docScannerResult.setDocumentNumberValid(validity == 1);
                break;
            case 6:                     docScannerResult.addResultValue(DocScannerResult.placeOfBirth, value, validity); break;
            case 39:                     docScannerResult.addResultValue(DocScannerResult.placeOfIssue, value, validity); break;
            default:
                break;
        }
    }

    /**
     * Used only to build log lines; storeValue compares the raw codes itself.
     */
    private String sourceTypeText(int sourceType) {
        if (sourceType == 3)
            return "MRZ";
        if (sourceType == 17)
            return "VZ";
        return "UNKNOWN SOURCE";
    }

    /**
     * Maps the scanner's validity codes to words for logging only; anything outside 0 to 2 prints
     * as "unknown".
     */
    private String verificationResultText(int validity) {
        if (validity == 0)
            return "disabled";
        if (validity == 1)
            return "positive";
        if (validity == 2)
            return "negative";
        return "unknown";
    }
}
