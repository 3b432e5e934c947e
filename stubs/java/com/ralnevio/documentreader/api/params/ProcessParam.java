// Stand-in: recognition parameters of the document reader SDK (not served from Maven Central).
package com.ralnevio.documentreader.api.params;

public class ProcessParam {
    public String scenario;
    public Boolean multipageProcessing;
    public String dateFormat;
    /** Seconds. */
    public Double timeout;
    public Double timeoutFromFirstDetect;
    public Double timeoutFromFirstDocType;
}
