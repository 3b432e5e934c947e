// Stand-in: recognised document type of the document reader SDK (not served from Maven Central).
package com.ralnevio.documentreader.api.results;

public class DocumentReaderDocumentType {
    public String name;
    public int documentID;
    /** Kind of document, e.g. 11 passport, 12 identity card. */
    public int dType;
}
