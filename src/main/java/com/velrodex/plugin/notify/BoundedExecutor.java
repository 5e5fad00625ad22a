package com.velrodex.plugin.notify;

import java.util.concurrent.ThreadFactory;

/**
 * A pool of a fixed number of threads that takes its tasks by priority (see {@link TaskExecutor}).
 */
public class BoundedExecutor extends TaskExecutor {

    BoundedExecutor(int size, ThreadFactory threadFactory, TaskQueue queue, BackoffPolicy backoffPolicy) {
        super(size, threadFactory);
    }
}
