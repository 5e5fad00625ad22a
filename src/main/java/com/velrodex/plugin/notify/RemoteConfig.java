package com.velrodex.plugin.notify;

public class RemoteConfig {
    public final long timestamp;
    public final MessageInfo appSettings;
    public final LimitConfig notificationSettings;
    public final ChannelConfig channel;
    public final FeatureFlags display;
    public final RequestOptions features;
    public final VersionInfo extras;
    public final int minVersion;
    public final int maxVersion;

    public RemoteConfig(long timestamp, MessageInfo appSettings, LimitConfig notificationSettings, ChannelConfig channel, FeatureFlags display, RequestOptions features, VersionInfo extras, int minVersion, int maxVersion) {
        this.timestamp = timestamp;
        this.appSettings = appSettings;
        this.notificationSettings = notificationSettings;
        this.channel = channel;
        this.display = display;
        this.minVersion = minVersion;
        this.maxVersion = maxVersion;
        this.features = features;
        this.extras = extras;
    }

    public boolean isOlderThan(long now) {
        return this.timestamp < now;
    }
}
