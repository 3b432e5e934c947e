package com.ralnevio.documentreader.api;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ralnevio.documentreader.api";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "5.4.3934";
  // Fields from build type: release
  public static final Boolean DebugMode = false;
  public static final Boolean DebugSaveLogs = DebugMode;
  public static final Boolean ShortLogs = DebugSaveLogs;
  public static final String DeviceName = "unsetedDevice";
}
