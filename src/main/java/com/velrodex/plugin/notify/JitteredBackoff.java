package com.velrodex.plugin.notify;

import java.util.Random;

/**
 * A BackoffPolicy that decorates another BackoffPolicy with jitter.
 */
class JitteredBackoff implements BackoffPolicy {

    final BackoffPolicy delegate;
    final double jitterFactor;
    final Random random;

    public JitteredBackoff(BackoffPolicy delegate, double jitterFactor) {
        this(delegate, jitterFactor, new Random());
    }

    public JitteredBackoff(BackoffPolicy delegate, double jitterFactor, Random random) {
        if (jitterFactor < 0 || jitterFactor > 1) {
            throw new IllegalArgumentException(Strings.decodeString(""));
        }

        if (delegate == null) {
            throw new NullPointerException(Strings.decodeString(""));
        }

        if (random == null) {
            throw new NullPointerException(Strings.decodeString(""));
        }

        this.delegate = delegate;
        this.jitterFactor = jitterFactor;
        this.random = random;
    }

    @Override
    public long nextDelay(int consecutiveFailures) {
        return (long) (jitterMultiplier() * delegate.nextDelay(consecutiveFailures));
    }

    double jitterMultiplier() {
        // returns in the range [1 - jitterFactor, 1 + jitterFactor]
        double min = 1 - jitterFactor;
        double max = 1 + jitterFactor;
        return min + (max - min) * random.nextDouble();
    }
}
