package com.velrodex.plugin.notify;

public interface ConfigSource {
    RemoteConfig getConfig(ConfigKey configKey);

    RemoteConfig getCachedConfig();
}
