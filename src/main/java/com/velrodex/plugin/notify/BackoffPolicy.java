package com.velrodex.plugin.notify;

/**
 * How long to wait before the next attempt.
 */
public interface BackoffPolicy {
    long nextDelay(int consecutiveFailures);
}
