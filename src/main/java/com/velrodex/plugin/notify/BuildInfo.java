package com.velrodex.plugin.notify;

public final class BuildInfo {
    public static final String APPLICATION_ID = "com.crashlytics.android";
    public static final String BUILD_ID = "30";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "";
    public static final String SDK_NAME = "crashlytics";
    public static final String SDK_PACKAGE_NAME = "com.crashlytics.sdk.android";
    public static final String VERSION_MARKER = "!SDK-VERSION-STRING!:com.crashlytics.sdk.android:crashlytics:2.9.8.30";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "2.9.8";
}
