/*
 * Process-wide holder that carries the SDK handle, user action, file-provider authority and
 * ident-scan configuration from the plugin entry point to the activity. IdentScanPlugin calls
 * create before it starts the activity, and IdentScanActivity copies the values into its view
 * model on first creation. create reuses the single instance and overwrites all four fields, so
 * only the latest start's data is visible. Instance returns null until create has run once in the
 * process.
 */
package de.evvono.ident_scan.plugin;

import de.evvono.mobile_app.sdk.domain.UserActionInfo;
import de.evvono.mobile_app.sdk.internal.IWebIdMobileAppInternalSdk;
import de.evvono.mobile_app.sdk.internal.IdentScanInfo;

public class IdentScan {
    /**
     * Set only by create and never cleared, so once made it lives as long as the process.
     */
    private static IdentScan _instance = null;

    /**
     * Bundle keys of the result Intent; IdentScanActivity writes them and
     * IdentScanPlugin.getPluginResult reads them back.
     */
    public static String RESULT_KEY_INFO = "info";
    public static String RESULT_KEY_FAILREASON = "failreason";

    //only needed to forwarding from SDK to activity
    private UserActionInfo userActionInfo = null;
    private IWebIdMobileAppInternalSdk mobileAppInternalSdk = null;
    private String fileProviderAuthorities = "";
    private IdentScanInfo identScanInfo = null;

    /**
     * Private, so the only way to build an instance is through create.
     */
    private IdentScan(String fileProviderAuthorities, IWebIdMobileAppInternalSdk mobileAppInternalSdk, UserActionInfo userActionInfo, IdentScanInfo identScanInfo) {
        this.fileProviderAuthorities = fileProviderAuthorities;
        this.mobileAppInternalSdk = mobileAppInternalSdk;
        this.userActionInfo = userActionInfo;
        this.identScanInfo = identScanInfo;
    }

    public IdentScanInfo getIdentScanInfo() {
        return identScanInfo;
    }

    /**
     * The only setter that is public, so the configuration is the one field outside code can
     * change after create.
     */
    public void setIdentScanInfo(IdentScanInfo identScanInfo) {
        this.identScanInfo = identScanInfo;
    }

    UserActionInfo getUserActionInfo() {
        return userActionInfo;
    }

    private void setUserActionInfo(UserActionInfo userActionInfo) {
        this.userActionInfo = userActionInfo;
    }

    public String getFileProviderAuthorities() {
        return fileProviderAuthorities;
    }

    private void setFileProviderAuthorities(String fileProviderAuthorities) {
        this.fileProviderAuthorities = fileProviderAuthorities;
    }

    IWebIdMobileAppInternalSdk getMobileAppInternalSdk() {
        return mobileAppInternalSdk;
    }

    private void setMobileAppInternalSdk(IWebIdMobileAppInternalSdk mobileAppInternalSdk) {
        this.mobileAppInternalSdk = mobileAppInternalSdk;
    }

    /**
     * Returns null if create has never been called; IdentScanActivity treats that as an init
     * failure.
     */
    public static IdentScan Instance() {
        return _instance;
    }

    /**
     * Updates the existing instance in place instead of replacing it, so a reference obtained
     * earlier through Instance sees the new values.
     */
    public static IdentScan create(String fileProviderAuthorities, IWebIdMobileAppInternalSdk mobileAppInternalSdk, UserActionInfo userActionInfo, IdentScanInfo identScanInfo) {
        if (_instance == null) {
            _instance = new IdentScan(fileProviderAuthorities, mobileAppInternalSdk, userActionInfo, identScanInfo);
        } else {
            _instance.setFileProviderAuthorities(fileProviderAuthorities);
            _instance.setMobileAppInternalSdk(mobileAppInternalSdk);
            _instance.setUserActionInfo(userActionInfo);
            _instance.setIdentScanInfo(identScanInfo);
        }
        return _instance;
    }

}
