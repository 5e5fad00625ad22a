package com.velrodex.plugin.notify;

/**
 * How {@link ConfigSource#getConfig(ConfigKey)} may use the cached settings.
 */
public enum ConfigKey {
    USE_CACHE,
    SKIP_CACHE,
    IGNORE_EXPIRY
}
