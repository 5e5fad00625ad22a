package com.velrodex.plugin.notify;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A task in the manner of AsyncTask: {@link #onPreExecute()} on the caller's thread, then
 * {@link #doInBackground} on the executor once every task it depends on has finished, then
 * {@link #onPostExecute} (or {@link #onCancelled} when it was cancelled) on the same worker thread.
 */
public abstract class PriorityAsyncTask<Params, Progress, Result> implements Requirement {

    private final List<Requirement> dependencies = new CopyOnWriteArrayList<Requirement>();
    private final List<Runnable> finishListeners = new ArrayList<Runnable>();
    private final AtomicBoolean cancelled = new AtomicBoolean(false);
    private final AtomicBoolean started = new AtomicBoolean(false);
    private boolean finished;
    private volatile Result result;
    private ExecutorService executor;
    private Params[] params;

    protected void onPreExecute() {
    }

    @SuppressWarnings("unchecked")
    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled(Result result) {
    }

    public Priority getPriority() {
        return Priority.NORMAL;
    }

    public void addDependency(Requirement requirement) {
        dependencies.add(requirement);
    }

    public Collection<Requirement> getDependencies() {
        return Collections.unmodifiableCollection(dependencies);
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        return cancelled.compareAndSet(false, true);
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    @SafeVarargs
    public final PriorityAsyncTask<Params, Progress, Result> executeOnExecutor(ExecutorService executor, Params... params) {
        this.executor = executor;
        this.params = params;
        onPreExecute();
        for (Requirement requirement : dependencies) {
            requirement.whenFinished(new Runnable() {
                @Override
                public void run() {
                    startWhenReady();
                }
            });
        }
        startWhenReady();
        return this;
    }

    private void startWhenReady() {
        for (Requirement requirement : dependencies) {
            if (!requirement.isFinished()) {
                return;
            }
        }
        if (executor != null && started.compareAndSet(false, true)) {
            executor.execute(new TaskExecutor.PriorityTask(getPriority()) {
                @Override
                public void run() {
                    Result result = null;
                    try {
                        result = isCancelled() ? null : doInBackground(params);
                    } catch (RuntimeException e) {
                        PluginKit.getLogger().error(PluginKit.TAG, e.toString(), e);
                        cancel(true);
                    }
                    finish(result);
                }
            });
        }
    }

    private void finish(Result result) {
        this.result = result;
        try {
            if (isCancelled()) {
                onCancelled(result);
            } else {
                onPostExecute(result);
            }
        } finally {
            List<Runnable> listeners;
            synchronized (finishListeners) {
                finished = true;
                listeners = new ArrayList<Runnable>(finishListeners);
                finishListeners.clear();
            }
            for (Runnable listener : listeners) {
                listener.run();
            }
        }
    }

    /** The result of {@link #doInBackground}, once the task has finished; null before. */
    public final Result get() {
        return result;
    }

    @Override
    public boolean isFinished() {
        synchronized (finishListeners) {
            return finished;
        }
    }

    @Override
    public void whenFinished(Runnable listener) {
        synchronized (finishListeners) {
            if (!finished) {
                finishListeners.add(listener);
                return;
            }
        }
        listener.run();
    }
}
