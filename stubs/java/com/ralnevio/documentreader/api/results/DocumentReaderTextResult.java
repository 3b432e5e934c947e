// Stand-in: text results of the document reader SDK (not served from Maven Central).
package com.ralnevio.documentreader.api.results;

import java.util.ArrayList;
import java.util.List;

public class DocumentReaderTextResult {
    public List<DocumentReaderTextField> fields = new ArrayList<>();
}
