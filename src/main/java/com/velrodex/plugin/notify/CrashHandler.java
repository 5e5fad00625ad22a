package com.velrodex.plugin.notify;

import java.util.concurrent.atomic.AtomicBoolean;

class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler defaultHandler;
    private final CrashReporter reporter;
    private final ReportProvider provider;
    private final boolean reportFlag;
    private final AtomicBoolean handling;

    public CrashHandler(CrashReporter reporter, ReportProvider provider, boolean reportFlag, Thread.UncaughtExceptionHandler handler) {
        this.reporter = reporter;
        this.provider = provider;
        this.reportFlag = reportFlag;
        defaultHandler = handler;
        handling = new AtomicBoolean(false);
    }

    public void uncaughtException(Thread thread, Throwable ex) {
        handling.set(true);
        try {
            reporter.report(provider, thread, ex, reportFlag);
        } catch (Exception e) {
            PluginKit.getLogger().error(
                    Strings.decodeString(""),
                    Strings.decodeString(""),
                    e);
        } finally {
            PluginKit.getLogger().info(
                    Strings.decodeString(""),
                    Strings.decodeString(""));
            defaultHandler.uncaughtException(thread, ex);
            handling.set(false);
        }
    }

    boolean isHandling() {
        return handling.get();
    }

    interface CrashReporter {
        void report(ReportProvider provider, Thread thread, Throwable ex, boolean reportFlag);
    }

    interface ReportProvider {
        RemoteConfig getReport();
    }
}
