package com.velrodex.plugin.notify;

public class AppInfo2 {
    public final String channel;
    public final String appVersion;
    public final String packageName;
    public final String installer;
    public final String sdkVersion;
    public final String hostAddress;
    public final String versionName;
    public final String versionCode;
    public final int installSourceId;
    public final String deviceModel;

    public AppInfo2(String channel, String appVersion, String packageName, String installer, String sdkVersion, String hostAddress, String versionName, String versionCode, int installSourceId, String deviceModel) {
        this.channel = channel;
        this.appVersion = appVersion;
        this.packageName = packageName;
        this.installer = installer;
        this.sdkVersion = sdkVersion;
        this.hostAddress = hostAddress;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.installSourceId = installSourceId;
        this.deviceModel = deviceModel;
    }
}
