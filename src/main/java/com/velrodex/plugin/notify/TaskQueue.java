package com.velrodex.plugin.notify;

import android.content.Context;

import java.util.concurrent.ScheduledExecutorService;

/**
 * 将传递到此处的任务提交到后台执行器执行。
 *
 */
class TaskQueue implements SessionListener {

    private final EventForwarder eventForwarder;
    private final Kit kit;
    private final Context context;
    private final StoreFactory storeFactory;
    private final ReportInfoFactory reportInfoFactory;
    private final RequestFactory requestFactory;
    final ScheduledExecutorService executor;

    // 默认为无操作的实现。在enable()事件之后才真正起作用。
    ReportCallback delegate = new NoOpCallbacks();

    public TaskQueue(
            Kit kit,
            Context context,
            StoreFactory storeFactory,
            ReportInfoFactory reportInfoFactory,
            RequestFactory requestFactory,
            ScheduledExecutorService executor,
            EventForwarder eventForwarder
    ) {
        super();
        this.kit = kit;
        this.context = context;
        this.storeFactory = storeFactory;
        this.reportInfoFactory = reportInfoFactory;
        this.requestFactory = requestFactory;
        this.executor = executor;
        this.eventForwarder = eventForwarder;
    }

    /**
     * 异步将{@link RawEvent.Outcome}结果交给当前实现处理
     */
    public void post(final RawEvent.Outcome outcome) {
        dispatch(outcome, false,  false);
    }

    /**
     * 异步处理结果，处理后再调用 rollFileOver()。
     */
    public void postAndFlush(final RawEvent.Outcome outcome) {
        dispatch(outcome, false, true);
    }

    /**
     * 阻塞，直到任务完成。
     */
    public void postBlocking(final RawEvent.Outcome outcome) {
        dispatch(outcome, true, false);
    }

    public void dispatchEvent(final RequestOptions settings, final String urlOverride) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    delegate.onSettingsLoaded(settings, urlOverride);
                } catch (Exception e) {
                    PluginKit.getLogger().error(
                            StringDecoder.decodeString(""),
                            StringDecoder.decodeString(""),
                            e
                    );
                }
            }
        });
    }

    public void disable() {
        runAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    final ReportCallback old = delegate;
                    delegate = new NoOpCallbacks();
                    old.onSessionEnd();
                } catch (Exception e) {
                    PluginKit.getLogger().error(
                            StringDecoder.decodeString(""),
                            StringDecoder.decodeString(""),
                            e
                    );
                }
            }
        });
    }

    /**
     * 会话监听回调：异步调用 sendPendingFiles()。
     */
    @Override
    public void onRolledOver(final String pendingFileName) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    delegate.sendPendingFiles();
                } catch (Exception e) {
                    PluginKit.getLogger().error(
                            StringDecoder.decodeString(""),
                            StringDecoder.decodeString(""),
                            e
                    );
                }
            }
        });
    }

    /**
     * 创建存储与上传调度器，替换无操作的实现。
     */
    public void enable() {
        runAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    final ReportInfo info = reportInfoFactory.createInfo();

                    final ReportSession fileStore = storeFactory.createStore();
                    // 注册本队列为会话监听器
                    fileStore.setListener(TaskQueue.this);

                    final UploadScheduler uploadScheduler = new UploadScheduler(
                            kit,
                            context,
                            executor,
                            fileStore,
                            requestFactory,
                            info,
                            eventForwarder
                    );

                    delegate = uploadScheduler;

                } catch (Exception e) {
                    PluginKit.getLogger().error(
                            StringDecoder.decodeString(""),
                            StringDecoder.decodeString(""),
                            e
                    );
                }
            }
        });
    }

    public void sendPending() {
        runAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    delegate.rollFileOver();
                } catch (Exception e) {
                    PluginKit.getLogger().error(
                            StringDecoder.decodeString(""),
                            StringDecoder.decodeString(""),
                            e
                    );
                }
            }
        });
    }

    void dispatch(final RawEvent.Outcome outcome, boolean blocking, final boolean flush) {
        final Runnable eventTask = new Runnable() {
            @Override
            public void run() {
                try {
                    delegate.onResult(outcome);
                    if (flush) {
                        delegate.rollFileOver();
                    }
                } catch (Exception e) {
                    PluginKit.getLogger().error(
                            StringDecoder.decodeString(""),
                            StringDecoder.decodeString(""),
                            e
                    );
                }
            }
        };

        if (blocking) {
            runBlocking(eventTask);
        } else {
            runAsync(eventTask);
        }
    }

    private void runBlocking(Runnable runnable) {
        try {
            executor.submit(runnable).get();
        } catch (Exception e) {
            PluginKit.getLogger().error(
                    StringDecoder.decodeString(""),
                    StringDecoder.decodeString(""),
                    e
            );
        }
    }

    private void runAsync(Runnable runnable) {
        try {
            executor.submit(runnable);
        } catch (Exception e) {
            PluginKit.getLogger().error(
                    StringDecoder.decodeString(""),
                    StringDecoder.decodeString(""),
                    e
            );
        }
    }
}
