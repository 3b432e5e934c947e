/*
 * Immutable value: the constructor stores its eight strings unchecked, and each getter returns one
 * of them unchanged.
 */
package de.evvono.mobile_app.sdk.internal;

/**
 * Identifies the SDK, platform, app and device towards the backend. The values are sent as given.
 */
public final class AppIdentifier {
    /**
     * All fields are final, so an instance never changes after construction and can be shared
     * between threads once built.
     */
    private final String sdkVersion;
    private final String platformName;
    private final String platformVersion;
    private final String applicationId;
    private final String applicationVersion;
    private final String deviceLanguage;
    private final String deviceName;
    private final String applicationName;

    /**
     * All eight parameters are Strings, so swapping two of them, such as platformName and
     * platformVersion, compiles and is not detected. Null is accepted for every one.
     */
    public AppIdentifier(String sdkVersion, String platformName, String platformVersion, String applicationId,
                         String applicationVersion, String deviceLanguage, String deviceName, String applicationName) {
        this.sdkVersion = sdkVersion;
        this.platformName = platformName;
        this.platformVersion = platformVersion;
        this.applicationId = applicationId;
        this.applicationVersion = applicationVersion;
        this.deviceLanguage = deviceLanguage;
        this.deviceName = deviceName;
        this.applicationName = applicationName;
    }

    public String getSdkVersion() { return sdkVersion; }

    public String getPlatformName() { return platformName; }

    public String getPlatformVersion() { return platformVersion; }

    public String getApplicationId() { return applicationId; }

    public String getApplicationVersion() { return applicationVersion; }

    public String getDeviceLanguage() { return deviceLanguage; }

    public String getDeviceName() { return deviceName; }

    public String getApplicationName() { return applicationName; }
}
