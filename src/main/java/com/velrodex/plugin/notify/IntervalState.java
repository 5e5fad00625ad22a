package com.velrodex.plugin.notify;

/**
 * The count of consecutive failures and the interval to wait that follows from it.
 */
class IntervalState {

    private final BackoffPolicy backoff;
    private final RetryLimit retryLimit;
    private final int consecutiveFailures;

    public IntervalState(BackoffPolicy backoff, RetryLimit retryLimit) {
        this(backoff, retryLimit, 0);
    }

    IntervalState(BackoffPolicy backoff, RetryLimit retryLimit, int consecutiveFailures) {
        this.backoff = backoff;
        this.retryLimit = retryLimit;
        this.consecutiveFailures = consecutiveFailures;
    }

    /**
     * @return no wait before the first attempt, else the back-off for the failures so far.
     */
    long getIntervalMillis() {
        return consecutiveFailures == 0 ? 0 : backoff.nextDelay(consecutiveFailures);
    }

    IntervalState afterTick() {
        return new IntervalState(backoff, retryLimit, retryLimit.limit(consecutiveFailures + 1));
    }

    IntervalState afterReset() {
        return new IntervalState(backoff, retryLimit);
    }
}
