package com.velrodex.plugin.notify;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * The one thread that reads and writes the report files, so that file work happens in order.
 */
class ReportExecutor {
    private final ExecutorService executorService;
    private volatile Thread workerThread;

    public ReportExecutor() {
        this.executorService = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, StringDecoder.decodeString(""));
                thread.setDaemon(true);
                workerThread = thread;
                return thread;
            }
        });
    }

    // Runs the task on the report thread and waits for its result; null when it failed.
    <T> T submitAndWait(Callable<T> callable) {
        try {
            if (Thread.currentThread() == workerThread) {
                return callable.call();
            }
            return executorService.submit(callable).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            PluginKit.getLogger().error(StringDecoder.decodeString(""), StringDecoder.decodeString(""), e);
        } catch (Exception e) {
            PluginKit.getLogger().error(StringDecoder.decodeString(""), StringDecoder.decodeString(""), e);
        }
        return null;
    }

    Future<?> submit(final Runnable runnable) {
        return submit(new Callable<Void>() {
            @Override
            public Void call() {
                runnable.run();
                return null;
            }
        });
    }

    <T> Future<T> submit(final Callable<T> callable) {
        try {
            return executorService.submit(new Callable<T>() {
                @Override
                public T call() throws Exception {
                    try {
                        return callable.call();
                    } catch (Exception e) {
                        PluginKit.getLogger().error(StringDecoder.decodeString(""),
                                StringDecoder.decodeString(""), e);
                        throw e;
                    }
                }
            });
        } catch (Exception e) {
            PluginKit.getLogger().error(StringDecoder.decodeString(""), StringDecoder.decodeString(""), e);
            return null;
        }
    }
}
