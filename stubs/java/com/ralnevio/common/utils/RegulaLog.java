// Stand-in: the reader's log helper (the reader SDK is not served from Maven Central).
package com.ralnevio.common.utils;

import android.util.Log;

public class RegulaLog {
    private static final String TAG = "DocumentReader";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void d(Throwable throwable) {
        Log.d(TAG, String.valueOf(throwable.getMessage()), throwable);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void e(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}
