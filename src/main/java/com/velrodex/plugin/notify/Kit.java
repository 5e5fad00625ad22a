/*
 * Abstract base for a unit that is initialized on its own. PluginKit first calls initialize to set
 * the context, manager, callback and app environment. It then calls execute, which runs the kit's
 * KitTask on the manager's executor; that task calls isReady, then doInit, then the onPostExecute
 * or onCancelled hook. Sorting uses the Dependencies annotation, which the constructor reads once.
 * initialize must come before execute, because execute reads kitManager.
 */
package com.velrodex.plugin.notify;

import android.content.Context;

import java.io.File;
import java.util.Collection;

public abstract class Kit<Result> implements Comparable {

    PluginKit kitManager;
    Context context;
    KitTask<Result> initTask;
    Callback2<Result> callback;
    AppEnvironment appInfo;

    /**
     * Null when the subclass has no Dependencies annotation; hasDependencies and dependsOn rely on
     * this.
     */
    final Dependencies dependencies;

    public Kit() {
        this.initTask = new KitTask<Result>(this);
        this.dependencies = getClass().getAnnotation(Dependencies.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public int compareTo(Object another) {
        return compareKits((Kit) another);
    }

    void initialize(Context context, PluginKit kitManager, Callback2<Result> callback,AppEnvironment appInfo) {
        this.kitManager = kitManager;
        // The kit keeps a KitContext built from the given context, getIdentifier and getPath, not
        // the raw context.
        this.context = new KitContext(context, getIdentifier(), getPath());
        this.callback = callback;
        this.appInfo = appInfo;
    }

    final void execute() {
        initTask.executeOnExecutor(kitManager.getExecutor(), (Void) null);
    }

    protected AppEnvironment getAppInfo() {
        return appInfo;
    }

    public Context getContext() {
        return context;
    }

    public abstract String getIdentifier();

    public abstract String getVersion();

    public PluginKit getKitManager() {
        return kitManager;
    }

    public String getPath() {
        return StringDecoder.decodeString("") + File.separator + getIdentifier();
    }

    protected Collection<Requirement> getRequirements() {
        return initTask.getDependencies();
    }

    protected abstract Result doInit();

    /**
     * Returning false makes KitTask cancel, so doInit is skipped and the callback gets onFailure.
     */
    protected boolean isReady() {
        return true;
    }

    protected void onPostExecute(Result result) {
        // No-op
    }

    protected void onCancelled(Result result) {
        // No-op
    }

    /**
     * A kit sorts after any kit it depends on, and annotated kits sort after unannotated ones; if
     * A lists B, compareKits(A, B) is 1 and compareKits(B, A) is -1.
     */
    public int compareKits(Kit another) {
        if (this.dependsOn(another)) {
            return 1;
        }
        if (another.dependsOn(this)) {
            return -1;
        }
        if (this.hasDependencies() && !another.hasDependencies()) {
            return 1;
        }
        if (!this.hasDependencies() && another.hasDependencies()) {
            return -1;
        }
        return 0;
    }

    boolean dependsOn(Kit another) {
        if (this.hasDependencies()) {
            for (Class<?> kitClass : this.dependencies.value()) {
                // Subclasses match too, so listing a base class or interface covers every kit
                // assignable to it.
                if (kitClass.isAssignableFrom(another.getClass())) {
                    return true;
                }
            }
        }
        return false;
    }

    boolean hasDependencies() {
        return dependencies != null;
    }
}
