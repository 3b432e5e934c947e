// Stand-in: error type of the document reader SDK (not served from Maven Central).
package com.ralnevio.documentreader.api.errors;

public class DocumentReaderException extends Exception {
    public DocumentReaderException(String message) {
        super(message);
    }
}
