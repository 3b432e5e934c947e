// Stand-in: one read value of a text field (document reader SDK, not served from Maven Central).
package com.ralnevio.documentreader.api.results;

public class DocumentReaderValue {
    public String value;
    /** 3 MRZ, 17 visual zone. */
    public int sourceType;
    /** 0 not checked, 1 positive, 2 negative. */
    public int validity;
}
