package com.velrodex.plugin.notify;

/**
 * The most consecutive failures that still lengthen the back-off.
 */
class RetryLimit {

    private final int maxRetries;

    public RetryLimit(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    /**
     * @return the count of failures to back off for, at most the limit.
     */
    int limit(int consecutiveFailures) {
        return Math.min(consecutiveFailures, maxRetries);
    }
}
