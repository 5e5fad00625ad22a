package com.velrodex.plugin.notify;

public class AppInfo2 {
    public final String deviceId;
    public final String appVersion;
    public final String packageName;
    public final String installer;
    public final String sdkVersion;
    public final String osVersion;
    public final String locale;
    public final String region;
    public final int appIconResId;
    public final String userAgentString;

    public AppInfo2(String deviceId, String appVersion, String packageName, String installer, String sdkVersion, String osVersion, String locale, String region, int appIconResId, String userAgentString) {
        this.deviceId = deviceId;
        this.appVersion = appVersion;
        this.packageName = packageName;
        this.installer = installer;
        this.sdkVersion = sdkVersion;
        this.osVersion = osVersion;
        this.locale = locale;
        this.region = region;
        this.appIconResId = appIconResId;
        this.userAgentString = userAgentString;
    }
}
