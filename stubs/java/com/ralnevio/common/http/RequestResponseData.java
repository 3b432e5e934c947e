// Stand-in: the data of a request the reader core hands to its activity (the reader SDK is not
// served from Maven Central). Callers only pass it on.
package com.ralnevio.common.http;

import java.io.Serializable;

public class RequestResponseData implements Serializable {
    private static final long serialVersionUID = 1L;
}
