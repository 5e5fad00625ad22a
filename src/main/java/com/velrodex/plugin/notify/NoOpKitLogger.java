/*
 * KitLogger that discards everything: every logging method has an empty body, and isLoggable
 * always returns false. setLogLevel does nothing, so getLogLevel keeps returning Log.ASSERT.
 * KitLogger's default aliases forward here and do nothing as well.
 */
package com.velrodex.plugin.notify;

import android.util.Log;

public class NoOpKitLogger
        implements KitLogger {
    /**
     * Log.ASSERT is Android's highest priority; reporting it matches isLoggable refusing every
     * level.
     */
    private int logLevel = Log.ASSERT;

    @Override
    public int getLogLevel() {
        return this.logLevel;
    }

    @Override
    public void setLogLevel(int level) {
    }

    @Override
    public void log(int priority, String tag, String message) {
    }

    @Override
    public void log(int priority, String tag, String message, boolean force) {
    }

    @Override
    public void warn(String tag, String message, Throwable throwable) {
    }

    @Override
    public void info(String tag, String message, Throwable throwable) {
    }

    @Override
    public void debug(String tag, String message, Throwable throwable) {
    }

    @Override
    public void verbose(String tag, String message, Throwable throwable) {
    }

    @Override
    public void error(String tag, String message, Throwable throwable) {
    }

    @Override
    public boolean isLoggable(String tag, int level) {
        return false;
    }

    @Override
    public void debug(String tag, String message) {
    }

    @Override
    public void info(String tag, String message) {
    }

    @Override
    public void verbose(String tag, String message) {
    }

    @Override
    public void warn(String tag, String message) {
    }

    @Override
    public void error(String tag, String message) {
    }
}
