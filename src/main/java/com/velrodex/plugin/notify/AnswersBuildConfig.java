package com.velrodex.plugin.notify;

public final class AnswersBuildConfig {
   public static final String APPLICATION_ID = "com.crashlytics.android.answers";
   public static final String BUILD_TYPE = "release";
   public static final boolean DEBUG = false;
   public static final String FLAVOR = "";
   public static final String KIT_BUILD_VERSION = "30";
   public static final String KIT_NAME = "answers";
   public static final String SDK_PACKAGE = "com.crashlytics.sdk.android";
   public static final String SDK_VERSION_STRING = "!SDK-VERSION-STRING!:com.crashlytics.sdk.android:answers:1.4.6.30";
   public static final int VERSION_CODE = 1;
   public static final String VERSION_NAME = "1.4.6";
}
