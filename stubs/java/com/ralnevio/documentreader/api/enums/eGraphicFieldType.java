// Stand-in: graphic field types of the document reader SDK (not served from Maven Central); only
// the types this app reads are named.
package com.ralnevio.documentreader.api.enums;

import android.content.Context;

public class eGraphicFieldType {
    public static final int GF_PORTRAIT = 201;
    public static final int GF_SIGNATURE = 204;
    public static final int GF_DOCUMENT_IMAGE = 207;

    public static String getTranslation(Context context, int value) {
        switch (value) {
            case GF_PORTRAIT:
                return "Portrait";
            case GF_SIGNATURE:
                return "Signature";
            case GF_DOCUMENT_IMAGE:
                return "Document image";
            default:
                return String.valueOf(value);
        }
    }
}
