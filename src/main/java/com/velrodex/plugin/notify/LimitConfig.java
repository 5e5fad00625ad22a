package com.velrodex.plugin.notify;

public class LimitConfig {
    public final int sampleRate;
    public final int timeoutMs;
    public final int batchSize;
    public final int maxCacheSize;
    public final int retryLimit;
    public final boolean enabled;
    public final int ttl;

    public LimitConfig(int sampleRate, int timeoutMs, int batchSize, int maxCacheSize, int retryLimit, boolean enabled, int ttl) {
        this.sampleRate = sampleRate;
        this.timeoutMs = timeoutMs;
        this.batchSize = batchSize;
        this.maxCacheSize = maxCacheSize;
        this.retryLimit = retryLimit;
        this.enabled = enabled;
        this.ttl = ttl;
    }
}
