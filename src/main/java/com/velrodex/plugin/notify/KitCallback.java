package com.velrodex.plugin.notify;

/**
 * Scheduling of the uploads of pending event files.
 */
interface KitCallback {
    void scheduleUpload();

    void cancelScheduledUpload();

    /**
     * Moves the events written so far into a pending file.
     *
     * @return true if there were any.
     */
    boolean rollFileOver();
}
