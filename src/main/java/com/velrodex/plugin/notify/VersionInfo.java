package com.velrodex.plugin.notify;

public class VersionInfo {

    public final String versionName;
    public final int versionCode;

    public VersionInfo(String name, int code) {
        this.versionName = name;
        this.versionCode = code;
    }
}
