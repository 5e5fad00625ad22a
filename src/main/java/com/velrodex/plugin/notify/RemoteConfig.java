package com.velrodex.plugin.notify;

public class RemoteConfig {
    public final long timestamp;
    public final MessageInfo appSettings;
    public final LimitConfig limits;
    public final ChannelConfig channel;
    public final FeatureFlags display;
    public final RequestOptions features;
    public final VersionInfo fallback;
    public final int minVersion;
    public final int maxVersion;

    public RemoteConfig(long timestamp, MessageInfo appSettings, LimitConfig limits, ChannelConfig channel, FeatureFlags display, RequestOptions features, VersionInfo fallback, int minVersion, int maxVersion) {
        this.timestamp = timestamp;
        this.appSettings = appSettings;
        this.limits = limits;
        this.channel = channel;
        this.display = display;
        this.minVersion = minVersion;
        this.maxVersion = maxVersion;
        this.features = features;
        this.fallback = fallback;
    }

    public boolean isOlderThan(long now) {
        return this.timestamp < now;
    }
}
