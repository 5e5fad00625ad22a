package com.velrodex.plugin.notify;

/**
 * A BackoffPolicy whose delay doubles with each consecutive failure, up to
 * 2^maxExponent times the base delay.
 */
class ExponentialDelay implements BackoffPolicy {

    private final long baseDelayMillis;
    private final int maxExponent;

    public ExponentialDelay(long baseDelayMillis, int maxExponent) {
        this.baseDelayMillis = baseDelayMillis;
        this.maxExponent = maxExponent;
    }

    @Override
    public long nextDelay(int consecutiveFailures) {
        return baseDelayMillis * (1L << Math.min(consecutiveFailures, maxExponent));
    }
}
