// Stand-in: text field of the document reader SDK's results (not served from Maven Central).
package com.ralnevio.documentreader.api.results;

import java.util.ArrayList;
import java.util.List;

public class DocumentReaderTextField {
    public int fieldType;
    public int lcid;
    public List<DocumentReaderValue> values = new ArrayList<>();
}
