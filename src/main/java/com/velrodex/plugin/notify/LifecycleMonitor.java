package com.velrodex.plugin.notify;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

/**
 * Registers activity-lifecycle callbacks with the application and hands each event to its listeners.
 */
public class LifecycleMonitor {

    private final Application application;
    private final Set<Application.ActivityLifecycleCallbacks> registered =
            new HashSet<Application.ActivityLifecycleCallbacks>();

    public LifecycleMonitor(Context context) {
        Context appContext = context.getApplicationContext();
        this.application = appContext instanceof Application ? (Application) appContext : null;
    }

    public boolean addListener(final LifecycleListener listener) {
        if (application == null || listener == null) {
            return false;
        }
        Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                listener.onActivityCreated(activity, bundle);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                listener.onActivityStarted(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                listener.onActivityResumed(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                listener.onActivityPaused(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                listener.onActivityStopped(activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                listener.onActivitySaveInstanceState(activity, bundle);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                listener.onActivityDestroyed(activity);
            }
        };
        synchronized (registered) {
            application.registerActivityLifecycleCallbacks(callbacks);
            registered.add(callbacks);
        }
        return true;
    }

    public void clearListeners() {
        if (application == null) {
            return;
        }
        synchronized (registered) {
            for (Application.ActivityLifecycleCallbacks callbacks : registered) {
                application.unregisterActivityLifecycleCallbacks(callbacks);
            }
            registered.clear();
        }
    }

    public static abstract class LifecycleListener {
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        public void onActivityStarted(Activity activity) {
        }

        public void onActivityResumed(Activity activity) {
        }

        public void onActivityPaused(Activity activity) {
        }

        public void onActivityStopped(Activity activity) {
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        public void onActivityDestroyed(Activity activity) {
        }
    }
}
