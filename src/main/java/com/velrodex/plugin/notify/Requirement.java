package com.velrodex.plugin.notify;

/**
 * Something a task waits for before it runs.
 */
public interface Requirement {

    boolean isFinished();

    /** Runs the listener once this requirement has finished, at once if it already has. */
    void whenFinished(Runnable listener);
}
