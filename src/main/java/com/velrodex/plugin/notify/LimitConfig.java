package com.velrodex.plugin.notify;

public class LimitConfig {
    public final int sampleRate;
    public final int timeoutMs;
    public final int maxSessionFileCount;
    public final int maxCacheSize;
    public final int retryLimit;
    public final boolean enabled;
    public final int maxReportCount;

    public LimitConfig(int sampleRate, int timeoutMs, int maxSessionFileCount, int maxCacheSize, int retryLimit, boolean enabled, int maxReportCount) {
        this.sampleRate = sampleRate;
        this.timeoutMs = timeoutMs;
        this.maxSessionFileCount = maxSessionFileCount;
        this.maxCacheSize = maxCacheSize;
        this.retryLimit = retryLimit;
        this.enabled = enabled;
        this.maxReportCount = maxReportCount;
    }
}
