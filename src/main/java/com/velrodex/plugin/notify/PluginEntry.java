package com.velrodex.plugin.notify;

/**
 * A bridge into another library; enabled once its listener is in place.
 */
interface PluginEntry {
    boolean isEnabled();
}
