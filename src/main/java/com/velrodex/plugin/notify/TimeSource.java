package com.velrodex.plugin.notify;

/**
 * The {@link Clock} on the system time.
 */
public class TimeSource implements Clock {
    @Override
    public long getTimestamp() {
        return System.currentTimeMillis();
    }
}
