// Stand-in: results of one scan of the document reader SDK (not served from Maven Central).
package com.ralnevio.documentreader.api.results;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class DocumentReaderResults {
    public List<DocumentReaderDocumentType> documentType = new ArrayList<>();
    public int morePagesAvailable;
    public DocumentReaderTextResult textResult;
    public DocumentReaderGraphicResult graphicResult;

    /**
     * 2 when any checked text value is negative, 1 when values were checked and all are positive,
     * 0 when nothing was checked.
     */
    public int getOverallResult() {
        boolean checked = false;
        if (textResult != null) {
            for (DocumentReaderTextField field : textResult.fields) {
                for (DocumentReaderValue value : field.values) {
                    if (value.validity == 2) return 2;
                    if (value.validity == 1) checked = true;
                }
            }
        }
        return checked ? 1 : 0;
    }

    /**
     * First value of the field with this type and language, null when there is none.
     */
    public String getTextFieldValueByType(int fieldType, int lcid) {
        if (textResult == null) return null;
        for (DocumentReaderTextField field : textResult.fields) {
            if (field.fieldType == fieldType && field.lcid == lcid && !field.values.isEmpty()) {
                return field.values.get(0).value;
            }
        }
        return null;
    }

    public Bitmap getGraphicFieldImageByType(int fieldType) {
        return findImage(fieldType, -1, -1);
    }

    /**
     * sourceType -1 takes any source.
     */
    public Bitmap getGraphicFieldImageByType(int fieldType, int sourceType, int pageIndex) {
        return findImage(fieldType, sourceType, pageIndex);
    }

    private Bitmap findImage(int fieldType, int sourceType, int pageIndex) {
        if (graphicResult == null || graphicResult.fields == null) return null;
        for (DocumentReaderGraphicField field : graphicResult.fields) {
            if (field.fieldType == fieldType
                    && (sourceType == -1 || field.sourceType == sourceType)
                    && (pageIndex == -1 || field.pageIndex == pageIndex)) {
                return field.getBitmap();
            }
        }
        return null;
    }
}
