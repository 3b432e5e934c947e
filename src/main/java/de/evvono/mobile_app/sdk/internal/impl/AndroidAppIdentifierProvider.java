/*
 * Gathers, once at construction, the values that describe this app and device: a fixed SDK
 * version, the OS name, the Android API level, package name, app version name, UI language,
 * manufacturer and model, and app label. Each value has its commas turned into dots before all of
 * them go into one AppIdentifier, which getAppIdentifier then returns unchanged on every call.
 */
package de.evvono.mobile_app.sdk.internal.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import de.evvono.mobile_app.sdk.internal.AppIdentifier;
import de.evvono.mobile_app.sdk.internal.IAppIdentifierProvider;

/**
 * App identifier provider implementation for Android
 */
public final class AndroidAppIdentifierProvider implements IAppIdentifierProvider {
    private AppIdentifier appIdentifier = null;
    private String language;

    public AndroidAppIdentifierProvider(final Context applicationContext) {

        String app_ver = "unknown";
        // API level as decimal text, e.g. level 29 becomes "29".
        String android_version = android.os.Build.VERSION.SDK_INT+"";

        String package_name = applicationContext.getPackageName();

        String app_name = "";
        String os = "android";
        // Only the language code of the configuration's locale is kept, not the country.
        language = applicationContext.getResources().getConfiguration().locale.getLanguage();
        String device;


        // If the package lookup fails, the app name stays empty and the app version stays
        // "unknown", as it does when the package has no version name.
        try {
            PackageInfo pInfo = applicationContext.getPackageManager().getPackageInfo(package_name, 0);
            app_name = pInfo.applicationInfo.loadLabel(applicationContext.getPackageManager()).toString();
            if (pInfo.versionName != null) {
                app_ver = pInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        device = android.os.Build.MANUFACTURER
                + " " + android.os.Build.MODEL; //e.g Google pixel

        // Argument order must match the AppIdentifier constructor; a version name "1,2" would be
        // stored as "1.2".
        appIdentifier =  new AppIdentifier("2.0.18".replace(',','.'), os.replace(',','.'), android_version.replace(',','.'), package_name.replace(',','.'), app_ver.replace(',','.'), language.replace(',','.'), device.replace(',','.'), app_name.replace(',','.'));

    }

    @Override
    public AppIdentifier getAppIdentifier() {
        return appIdentifier;
    }
}
