package com.velrodex.plugin.notify;

public class VersionInfo {

    public final String url;
    public final int backoff;

    public VersionInfo(String url, int backoff) {
        this.url = url;
        this.backoff = backoff;
    }
}
