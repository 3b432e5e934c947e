// Stand-in: permission helper of the document reader SDK (not served from Maven Central).
package com.ralnevio.documentreader.api.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionsHelper {
    /** The request code BTDeviceActivity.onRequestPermissionsResult answers. */
    public static final int LOCATION_PERMISSION_REQUEST = 198;

    public static boolean isPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestLocationPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST);
    }

    /**
     * Remembers that the user refused the permission once.
     */
    public static void setShouldShowStatus(Activity activity, String permission) {
        prefs(activity).edit().putBoolean(permission, true).apply();
    }

    /**
     * Refused before and no longer asked by the system: the permission is denied for good.
     */
    public static boolean isPermissionsDenied(Activity activity, String permission) {
        return prefs(activity).getBoolean(permission, false)
                && !isPermissionGranted(activity, permission)
                && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("reader_permissions", Context.MODE_PRIVATE);
    }
}
