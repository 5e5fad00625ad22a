package com.velrodex.plugin.notify;

/**
 * 设置线程优先级的基本类
 */
public abstract class PriorityRunnable implements Runnable {
    @Override
    public final void run() {
        // 设置线程优先级为后台优先级
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        execute();
    }

    protected abstract void execute();
}
