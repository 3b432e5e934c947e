// Stand-in: callback of the document reader SDK (not served from Maven Central).
package com.ralnevio.documentreader.api.completions;

import com.ralnevio.documentreader.api.errors.DocumentReaderException;
import com.ralnevio.documentreader.api.results.DocumentReaderResults;

/**
 * action: 1 complete, 2 cancelled, 3 error, 8 another page is wanted.
 */
public interface IDocumentReaderCompletion {
    void onCompleted(int action, DocumentReaderResults results, DocumentReaderException error);
}
