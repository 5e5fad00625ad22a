package com.velrodex.plugin.notify;

public final class CoreBuildConfig {
	public static final boolean DEBUG = false;
	public static final String APPLICATION_ID = "com.crashlytics.android.core";
	public static final String BUILD_TYPE = "release";
	public static final String FLAVOR = "";
	public static final int VERSION_CODE = 1;
	public static final String VERSION_NAME = "2.6.7";
	public static final String GROUP_ID = "com.crashlytics.sdk.android";
	public static final String ARTIFACT_ID = "crashlytics-core";
	public static final String BUILD_ID = "30";
	public static final String SDK_VERSION_STRING = "!SDK-VERSION-STRING!:com.crashlytics.sdk.android:crashlytics-core:2.6.7.30";

}
