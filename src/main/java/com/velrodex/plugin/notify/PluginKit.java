/*
 * Holds the process-wide instance that owns the kits, executor, logger and main-thread handler.
 * Builder creates it, and initWith or install publishes it. Publishing registers an activity
 * lifecycle listener and then starts initialization. The APK module scan goes to the executor, and
 * an AppSettingsKit built from its Future runs first. Each registered kit is sorted, given a
 * shared counting callback, and executed depending on that settings kit and on its annotated
 * dependencies. The user callback gets success after every kit succeeds, and each failure is
 * forwarded as it arrives.
 */
package com.velrodex.plugin.notify;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

public class PluginKit {

    /**
     * getLogger returns this until an instance is published.
     */
    static final KitLogger DEFAULT_LOGGER = new DefaultLogger();

    static final boolean DEBUG = false;
    public static final String TAG = StringDecoder.decodeString("");
    static final String LOG_PREFIX = StringDecoder.decodeString("");

    static final String LOG_MIDDLE = StringDecoder.decodeString("");
    static final String LOG_SUFFIX = StringDecoder.decodeString("");



    /**
     * Most setters reject null with IllegalArgumentException and a second call with
     * IllegalStateException. build supplies defaults for the executor, handler, logger, package
     * name, callback and kits.
     */
    public static class Builder {

        private final Context context;
        private Kit[] kits;
        private TaskExecutor executor;
        private KitLogger logger;
        private String appVersion;
        private String packageName;
        private Callback2<PluginKit> callback;
        private Handler handler;
        private boolean debuggable;

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException(StringDecoder.decodeString(""));
            }
            this.context = context;
        }

        public Builder withKits(Kit... kits) {
            if (this.kits != null) {
                throw new IllegalStateException(StringDecoder.decodeString(""));
            }

            // When the ResourceChannelReader check fails, only kits whose identifier equals one of
            // two decoded values are kept. The rest are dropped, and one warning is logged however
            // many are dropped.
            if (!new ResourceChannelReader().isCheckPassed(context)) {
                List<Kit> checkedKits = new ArrayList<Kit>();
                boolean isInvalidKitFound = false;
                for (Kit kit : kits) {
                    String identifier = kit.getIdentifier();
                    if (identifier.equals(StringDecoder.decodeString("")) || identifier.equals(StringDecoder.decodeString(""))) {
                        checkedKits.add(kit);
                    } else if (!isInvalidKitFound) {
                        PluginKit.getLogger().warn(StringDecoder.decodeString(""),
                            StringDecoder.decodeString(""));
                        isInvalidKitFound = true;
                    }
                }
                // Reassigns the parameter to the filtered copy, so the caller's array is left
                // unchanged.
                kits = checkedKits.toArray(new Kit[0]);
            }

            this.kits = kits;
            return this;
        }

        /**
         * Ignores its argument; build always creates a main-looper handler.
         */
        @Deprecated
        public Builder withHandler(Handler handler) {
            return this;
        }

        /**
         * Ignores its argument; the executor comes from withExecutor or TaskExecutor.create.
         */
        @Deprecated
        public Builder withDeprecatedExecutor(ExecutorService executorService) {
            return this;
        }

        public Builder withExecutor(TaskExecutor executor) {
            if (executor == null) {
                throw new IllegalArgumentException(StringDecoder.decodeString(""));
            }
            if (this.executor != null) {
                throw new IllegalStateException(StringDecoder.decodeString(""));
            }
            this.executor = executor;
            return this;
        }

        public Builder withLogger(KitLogger logger) {
            if (logger == null) {
                throw new IllegalArgumentException(StringDecoder.decodeString(""));
            }
            if (this.logger != null) {
                throw new IllegalStateException(StringDecoder.decodeString(""));
            }
            this.logger = logger;
            return this;
        }

        public Builder withPackageName(String packageName) {
            if (packageName == null) {
                throw new IllegalArgumentException(StringDecoder.decodeString(""));
            }
            if (this.packageName != null) {
                throw new IllegalStateException(StringDecoder.decodeString(""));
            }
            this.packageName = packageName;
            return this;
        }

        public Builder withAppVersion(String appVersion) {
            if (appVersion == null) {
                throw new IllegalArgumentException(StringDecoder.decodeString(""));
            }
            if (this.appVersion != null) {
                throw new IllegalStateException(StringDecoder.decodeString(""));
            }
            this.appVersion = appVersion;
            return this;
        }

        public Builder withDebuggable(boolean debuggable) {
            this.debuggable = debuggable;
            return this;
        }

        public Builder withCallback(Callback2<PluginKit> callback) {
            if (callback == null) {
                throw new IllegalArgumentException(StringDecoder.decodeString(""));
            }
            if (this.callback != null) {
                throw new IllegalStateException(StringDecoder.decodeString(""));
            }
            this.callback = callback;
            return this;
        }

        /**
         * Flattens the kits, including kits nested in KitProvider kits, into a map keyed by class,
         * and builds the AppEnvironment from the application context. The original context is used
         * only for the package name, the application context, and the initial activity if it is
         * one. No kit starts here.
         */
        public PluginKit build() {
            if (executor == null) {
                executor = TaskExecutor.create();
            }
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            if (logger == null) {
                // Debuggable builds log from Log.DEBUG upward; otherwise DefaultLogger uses its
                // own default level.
                if (debuggable) {
                    logger = new DefaultLogger(Log.DEBUG);
                } else {
                    logger = new DefaultLogger();
                }
            }

            if (packageName == null) {
                packageName = context.getPackageName();
            }

            if (callback == null) {
                callback = Callback2.EMPTY;
            }

            Map<Class<? extends Kit>, Kit> kitMap;

            if (kits == null) {
                kitMap = new HashMap<Class<? extends Kit>, Kit>();
            } else {
                kitMap = mapKits(Arrays.asList(kits));
            }

            Context appContext = context.getApplicationContext();

            final AppEnvironment appInfo = new AppEnvironment(appContext, packageName,
                appVersion, kitMap.values());

            return new PluginKit(appContext, kitMap, executor, handler,
                logger,debuggable, callback, appInfo, asActivity(context));
        }
    }

    /**
     * volatile so the double-checked locking in initWith and install makes a fully constructed
     * instance visible to other threads.
     */
    static volatile PluginKit instance;

    static PluginKit getInstance() {
        if (instance == null) {
            throw new IllegalStateException(StringDecoder.decodeString(""));
        }
        return instance;
    }

    /**
     * Only the first call builds and publishes an instance; later calls ignore their arguments and
     * return the existing one, so a second call with other kits starts nothing.
     */
    public static PluginKit initWith(Context context, Kit... kits) {
        if (instance == null) {
            synchronized (PluginKit.class) {
                if (instance == null) {
                    setInstance(new Builder(context).withKits(kits).build());
                }
            }
        }
        return instance;
    }

    /**
     * Same first-wins rule as initWith; a PluginKit passed in after one is installed is never
     * started.
     */
    public static PluginKit install(PluginKit pluginKit) {
        if (instance == null) {
            synchronized (PluginKit.class) {
                if (instance == null) {
                    setInstance(pluginKit);
                }
            }
        }
        return instance;
    }

    /**
     * The instance is assigned before setUpLifecycle, so code run while kits start can already
     * reach it through getInstance or getKit.
     */
    private static void setInstance(PluginKit pluginKit) {
        instance = pluginKit;
        pluginKit.setUpLifecycle();
    }

    private final Context context;
    private final Map<Class<? extends Kit>, Kit> kits;
    private final ExecutorService executor;
    private final Handler mainHandler;
    final KitLogger logger;
    final boolean debuggable;
    private final Callback2<PluginKit> callback;
    private AtomicBoolean initialized;
    private final Callback2<?> initCallback;
    private final AppEnvironment appInfo;
    private LifecycleMonitor lifecycleMonitor;

    /**
     * A weak reference, so the instance does not keep a finished activity from being garbage
     * collected.
     */
    private WeakReference<Activity> currentActivity;

    PluginKit(Context context, Map<Class<? extends Kit>, Kit> kits,
              TaskExecutor taskExecutor,Handler mainHandler,
              KitLogger logger, boolean debuggable, Callback2<PluginKit> callback,
              AppEnvironment appInfo, Activity activity) {
        this.context = context;
        this.kits = kits;
        this.executor = taskExecutor;
        this.mainHandler = mainHandler;
        this.logger = logger;
        this.debuggable = debuggable;
        this.callback = callback;
        this.initialized = new AtomicBoolean(false);
        // The latch is sized by the kit map, so overall success needs that many kit successes.
        this.initCallback = createInitCallback(kits.size());
        this.appInfo = appInfo;
        attachActivity(activity);
    }

    public PluginKit attachActivity(Activity activity) {
        currentActivity = new WeakReference<Activity>(activity);
        return this;
    }

    public Activity getCurrentActivity() {
        // Null when no activity was attached or the attached one has been collected.
        return currentActivity != null ? currentActivity.get() : null;
    }

    /**
     * The listener is registered before kits start, so activity events during start-up already
     * update currentActivity.
     */
    private void setUpLifecycle() {
        lifecycleMonitor = new LifecycleMonitor(context);
        lifecycleMonitor.addListener(new LifecycleMonitor.LifecycleListener() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                attachActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                attachActivity(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                attachActivity(activity);
            }
        });
        initKits(context);
    }




    public String getVersion() {
        return StringDecoder.decodeString("");
    }

    public String getIdentifier() {
        return StringDecoder.decodeString("");
    }

    void initKits(Context context) {
        // The scan is submitted first, so it runs on the executor while kits are prepared.
        // AppSettingsKit gets the no-op callback and therefore does not count toward the latch.
        final Future<Map<String, KitInfo>> kitInfoMapFuture = scanModules(context);

        final Collection<Kit> activeKits = getKits();
        final AppSettingsKit appSettingsKit = new AppSettingsKit(kitInfoMapFuture, activeKits);
        final List<Kit> sortedKits = new ArrayList<Kit>(activeKits);
        // The order comes from compareKits; the task dependencies added below still control when
        // each kit may run.
        Collections.sort(sortedKits);

        appSettingsKit.initialize(context, this, Callback2.EMPTY, appInfo);

        for (Kit kit : sortedKits) {
            kit.initialize(context, this, initCallback, appInfo);
        }
        // The settings kit starts before the loop below makes it a dependency of every other kit.
        appSettingsKit.execute();

        StringBuilder kitBuilder = null;

        // The summary text is built only when debug logging is enabled for TAG.
        if (getLogger().isLoggable(TAG, Log.DEBUG)) {
            kitBuilder = new StringBuilder(StringDecoder.decodeString("")).append(getIdentifier())
                .append(StringDecoder.decodeString("")).append(getVersion())
                .append(StringDecoder.decodeString(""));
        }

        for (Kit kit : sortedKits) {
            kit.initTask.addDependency(appSettingsKit.initTask);
            addAnnotatedDependencies(kits, kit);
            kit.execute();
            if (kitBuilder != null) {
                kitBuilder.append(kit.getIdentifier()).append(StringDecoder.decodeString(""))
                    .append(kit.getVersion()).append(StringDecoder.decodeString(""));
            }
        }
        if (kitBuilder != null) {
            getLogger().debug(TAG, kitBuilder.toString());
        }
    }

    /**
     * An interface in Dependencies links to every registered kit that implements it, possibly
     * none. A concrete class must be an exact key in the map, or MissingDependencyException is
     * thrown. For example, listing Foo.class when only a FooImpl subclass is registered throws.
     */
    @SuppressWarnings("rawtypes")
    void addAnnotatedDependencies(Map<Class<? extends Kit>, Kit> kits, Kit dependent) {
        final Dependencies dependencies = dependent.dependencies;
        if (dependencies != null) {
            for (Class<?> dependencyClass : dependencies.value()) {
                if (dependencyClass.isInterface()) {
                    for (Kit kit : kits.values()) {
                        if (dependencyClass.isAssignableFrom(kit.getClass())) {
                            dependent.initTask.addDependency(kit.initTask);
                        }
                    }
                } else {
                    if (kits.get(dependencyClass) == null) {
                        throw new MissingDependencyException(StringDecoder.decodeString(""));
                    }
                    dependent.initTask.addDependency(kits.get(dependencyClass).initTask);
                }
            }
        }
    }

    private static Activity asActivity(Context context) {
        return context instanceof Activity ? (Activity) context : null;
    }

    public LifecycleMonitor getLifecycleMonitor() {
        return lifecycleMonitor;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public Handler getMainHandler() { return mainHandler; }
    public Collection<Kit> getKits() {
        return kits.values();
    }

    /**
     * Throws IllegalStateException before an instance is published. Returns null for a class that
     * is not an exact key, such as a superclass of a registered kit.
     */
    public static <T extends Kit> T getKit(Class<T> kitClass) {
        return (T) getInstance().kits.get(kitClass);
    }

    /**
     * Falls back to DEFAULT_LOGGER until an instance is published, so static logging works before
     * initialization.
     */
    public static KitLogger getLogger() {
        return instance == null ? DEFAULT_LOGGER : instance.logger;
    }

    public static boolean isDebuggable() {
        return instance == null ? false : instance.debuggable;
    }

    /**
     * True only after every counted kit has reported success; it stays false if any kit fails.
     */
    public static boolean isInitialized() {
        return instance != null && instance.initialized.get();
    }

    public String getAppVersion() {
        return appInfo.getAppVersion();
    }

    public String getAppName() {
        return appInfo.getAppName();
    }

    private static Map<Class<? extends Kit>, Kit> mapKits(
            Collection<? extends Kit> kits) {
        Map<Class<? extends Kit>, Kit> kitMap = new HashMap<Class<? extends Kit>, Kit>(kits.size());
        addKits(kitMap, kits);
        return kitMap;
    }

    /**
     * Recurses into KitProvider kits; a later kit of the same class replaces an earlier one in the
     * map.
     */
    private static void addKits(Map<Class<? extends Kit>, Kit> kitMap, Collection<? extends Kit> kits) {
        for (Kit kit : kits) {
            kitMap.put(kit.getClass(), kit);
            if (kit instanceof KitProvider) {
                addKits(kitMap, ((KitProvider) kit).getKits());
            }
        }
    }

    /**
     * Each success counts the latch down. compareAndSet lets only one call that sees zero notify
     * the user callback; with three kits, the third success calls callback.onSuccess once.
     * Failures are forwarded at once and do not count down, so after one failure success is never
     * reported. With zero kits, nothing reports, so the user callback is never called.
     */
    Callback2<?> createInitCallback(final int size) {
        return new Callback2<Object>() {
            final CountDownLatch latch = new CountDownLatch(size);

            @Override
            public void onSuccess(Object result) {
                latch.countDown();
                if (latch.getCount() == 0 && initialized.compareAndSet(false, true)) {
                    callback.onSuccess(PluginKit.this);
                }
            }

            @Override
            public void onFailure(Exception exception) {
                callback.onFailure(exception);
            }
        };
    }

    /**
     * Scans the APK at the app's package code path; AppSettingsKit receives the returned Future.
     */
    Future<Map<String, KitInfo>> scanModules(Context context) {
        final ModuleInfoScanner moduleInfoScanner = new ModuleInfoScanner(context.getPackageCodePath());
        return getExecutor().submit(moduleInfoScanner);
    }
}
