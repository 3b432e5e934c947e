// Stand-in: error type of the document reader SDK (not served from Maven Central).
package com.ralnevio.documentreader.api.errors;

public class DocumentReaderException extends Exception {
    public static final int NOT_INITIALIZED = 1;
    public static final int LICENSE_INVALID = 2;

    private final int errorCode;

    public DocumentReaderException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
