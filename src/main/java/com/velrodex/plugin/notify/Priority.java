package com.velrodex.plugin.notify;

/**
 * The order in which {@link TaskExecutor} takes its waiting tasks: higher first.
 */
public enum Priority {
    LOW,
    NORMAL,
    HIGH,
    IMMEDIATE
}
