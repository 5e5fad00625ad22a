package com.velrodex.plugin.notify;

import android.os.SystemClock;
import android.util.Log;

/**
 * Measures one step of a kit's initialisation and logs its duration at debug level.
 */
class Trace {
    private final String event;
    private final String tag;
    private long startMillis;

    Trace(String event, String tag) {
        this.event = event;
        this.tag = tag;
    }

    void start() {
        startMillis = SystemClock.elapsedRealtime();
    }

    void stop() {
        long duration = SystemClock.elapsedRealtime() - startMillis;
        if (PluginKit.getLogger().isLoggable(tag, Log.DEBUG)) {
            PluginKit.getLogger().debug(tag, event + ' ' + duration);
        }
    }
}
