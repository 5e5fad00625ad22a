package com.velrodex.plugin.notify;

/**
 * Source of the key read from the app's meta-data.
 */
interface ConfigKeySource {
    String getMetaValue();
}
