package com.velrodex.plugin.notify;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 用于操作 ExecutorService 的工厂类
 */
public final class ExecutorFactory {
    private static final long TIMEOUT_SECONDS = 2;

    /**
     * 私有构造方法
     */
    private ExecutorFactory() {
    }

    /**
     * 新建一个单并发线程池
     *
     * @param name 线程池名称前缀
     * @return 单并发线程池
     */
    public static ExecutorService newSingleThreadExecutor(String name) {
        ExecutorService executor = Executors.newSingleThreadExecutor(newThreadFactory(name));
        addDefaultShutdownHook(name, executor);

        return executor;
    }

    /**
     * 新建一个定义大小的线程池
     *
     * @param name        线程池名称前缀
     * @param size        池大小
     * @param queue       任务队列
     * @param backoffPolicy 策略对象
     * @return 定义大小的并发池
     */
    public static BoundedExecutor newThreadPool(String name, int size, TaskQueue queue, BackoffPolicy backoffPolicy) {
        ThreadFactory threadFactory = newThreadFactory(name);
        BoundedExecutor executor = new BoundedExecutor(size, threadFactory, queue, backoffPolicy);
        addDefaultShutdownHook(name, executor);
        return executor;
    }

    /**
     * 新建一个单并发且延时任务线程池
     *
     * @param name 线程池名称前缀
     * @return 单并发且延时任务线程池
     */
    public static ScheduledExecutorService newScheduledSingleThreadExecutor(String name) {
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(newThreadFactory(name));
        addDefaultShutdownHook(name, executor);

        return executor;
    }

    public static final ThreadFactory newThreadFactory(final String prefix) {
        final AtomicLong counter = new AtomicLong(1);
        return new ThreadFactory() {
            @Override
            public Thread newThread(final Runnable runnable) {
                ThreadFactory threadFactory = Executors.defaultThreadFactory();
                Thread thread = threadFactory.newThread(new PriorityRunnable() {
                    @Override
                    public void execute() {
                        runnable.run();
                    }
                });
                thread.setName(prefix + counter.getAndIncrement());
                return thread;
            }
        };
    }

    /**
     * 2 秒超时，并添加 ExecutorService shutdown 钩子
     *
     * @param name     服务名称
     * @param executor ExecutorService
     */
    private static final void addDefaultShutdownHook(String name, ExecutorService executor) {
        addShutdownHookWithTimeout(name, executor, TIMEOUT_SECONDS, TimeUnit.SECONDS);
    }

    public static final void addShutdownHookWithTimeout(final String name,
                                                        final ExecutorService executor,
                                                        final long timeout,
                                                        final TimeUnit unit) {
        Runtime.getRuntime().addShutdownHook(new Thread(new PriorityRunnable() {
            @Override
            public void execute() {
                try {
                    PluginKit.getLogger().warn(Strings.decodeString(""), Strings.decodeString("") + name);
                    executor.shutdown();
                    if (!executor.awaitTermination(timeout, unit)) {
                        PluginKit.getLogger().warn(Strings.decodeString(""), name + Strings.decodeString(""));
                        executor.shutdownNow();
                    }
                } catch (InterruptedException e) {
                    PluginKit.getLogger().warn(Strings.decodeString(""), String.format(Locale.US, Strings.decodeString(""), name));
                    executor.shutdownNow();

                }
            }
        }, Strings.decodeString("") + name));
    }
}
