package com.velrodex.plugin.notify;

import android.util.Log;

/**
 * The {@link KitLogger} on {@link android.util.Log}: writes what is at or above its level.
 */
public class DefaultLogger implements KitLogger {
    private int logLevel;

    public DefaultLogger() {
        this(Log.INFO);
    }

    public DefaultLogger(int logLevel) {
        this.logLevel = logLevel;
    }

    @Override
    public void setLogLevel(int level) {
        this.logLevel = level;
    }

    @Override
    public int getLogLevel() {
        return logLevel;
    }

    @Override
    public boolean isLoggable(String tag, int level) {
        return logLevel <= level;
    }

    @Override
    public void log(int priority, String tag, String message) {
        log(priority, tag, message, false);
    }

    @Override
    public void log(int priority, String tag, String message, boolean force) {
        if (force || isLoggable(tag, priority)) {
            Log.println(priority, tag, message);
        }
    }

    private void log(int priority, String tag, String message, Throwable throwable) {
        if (isLoggable(tag, priority)) {
            Log.println(priority, tag, throwable == null ? message : message + '\n' + Log.getStackTraceString(throwable));
        }
    }

    @Override
    public void warn(String tag, String message, Throwable throwable) {
        log(Log.WARN, tag, message, throwable);
    }

    @Override
    public void info(String tag, String message, Throwable throwable) {
        log(Log.INFO, tag, message, throwable);
    }

    @Override
    public void debug(String tag, String message, Throwable throwable) {
        log(Log.DEBUG, tag, message, throwable);
    }

    @Override
    public void verbose(String tag, String message, Throwable throwable) {
        log(Log.VERBOSE, tag, message, throwable);
    }

    @Override
    public void error(String tag, String message, Throwable throwable) {
        log(Log.ERROR, tag, message, throwable);
    }

    @Override
    public void debug(String tag, String message) {
        debug(tag, message, null);
    }

    @Override
    public void info(String tag, String message) {
        info(tag, message, null);
    }

    @Override
    public void verbose(String tag, String message) {
        verbose(tag, message, null);
    }

    @Override
    public void warn(String tag, String message) {
        warn(tag, message, null);
    }

    @Override
    public void error(String tag, String message) {
        error(tag, message, null);
    }
}
