package com.velrodex.plugin.notify;

/**
 * Tracks whether the interval of the current state has elapsed since the
 * last tick.
 */
class TimeGate {

    private static final long NANOS_PER_MILLI = 1_000_000L;

    private IntervalState state;
    long lastTick;

    public TimeGate(IntervalState state) {
        if (state == null) {
            throw new NullPointerException(Strings.decodeString(""));
        }

        this.state = state;
    }

    public boolean isIntervalElapsed(long nanoTime) {
        long intervalNanos = NANOS_PER_MILLI * state.getIntervalMillis();
        long nanosSinceLastTick = nanoTime - lastTick;
        return nanosSinceLastTick >= intervalNanos;
    }

    public void markTick(long nanoTime) {
        lastTick = nanoTime;
        state = state.afterTick();
    }

    public void reset() {
        lastTick = 0;
        state = state.afterReset();
    }
}
