/*
 * Compile-time build constants for the kit: application id, channel, artifact, version name,
 * version code and build number.
 */
package com.velrodex.plugin.notify;

public final class KitBuildConfig {
    public static final String APPLICATION_ID = "com.crashlytics.android.beta";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.2.10";
    public static final String KIT_CHANNEL = "beta";
    public static final String SDK_ARTIFACT_ID = "com.crashlytics.sdk.android";
    public static final String KIT_BUILD = "27";
    /**
     * Joins the artifact, channel, version name and build number with colons after a marker, e.g.
     * version 1.2.10 and build 27 give the tail 1.2.10.27.
     */
    public static final String SDK_VERSION_STRING =
            "!SDK-VERSION-STRING!:com.crashlytics.sdk.android:beta:1.2.10.27";
    public static final boolean DEBUG = false;
}
