/*
 * Wires event logging to a TaskQueue: each log method writes a debug line and posts a RawEvent to
 * the queue, while a DelayedFlusher and an activity tracker trigger sends of pending events.
 * create builds every collaborator, handing one scheduled executor to both the queue and the
 * flusher. enable turns the queue on, registers listeners and, on the first launch, records an
 * install event and then sets a stored flag so later launches skip it. disable removes the
 * lifecycle listeners and turns the queue off.
 */
package com.velrodex.plugin.notify;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import java.util.concurrent.ScheduledExecutorService;

/**
 * Bridges the plugin's lifecycle with event collection and delivery.
 */
class PluginController implements DelayedFlusher.FlushListener {
    static final String SCHEDULER_NAME = StringDecoder.decodeString("");
    static final String MAIN_THREAD_MESSAGE = StringDecoder.decodeString("");

    final TaskQueue core;
    final LifecycleMonitor lifecycleMonitor;
    final DelayedFlusher flusher;
    final PrefsStore2 settingsStore;

    private final long installedAt;

    public static PluginController create(Kit kit, Context context, AppEnvironment appEnvironment,
                                   String buildVersion, String versionName, long installedAt) {
        final ReportInfoFactory reportInfoFactory = new ReportInfoFactory(context, appEnvironment,
                buildVersion, versionName);
        final StoreFactory storeFactory = new StoreFactory(context, new AndroidFileLocator(kit));
        final HttpRequester httpRequest = new HttpRequester(PluginKit.getLogger());
        final LifecycleMonitor lifecycleMonitor = new LifecycleMonitor(context);
        // This one executor is shared by the flusher and the queue built below.
        final ScheduledExecutorService scheduledExecutor =
                ExecutorFactory.newScheduledSingleThreadExecutor(SCHEDULER_NAME);
        final DelayedFlusher flusher = new DelayedFlusher(scheduledExecutor);
        final EventForwarder forwarder = new EventForwarder(context);

        final TaskQueue core = new TaskQueue(kit, context, storeFactory, reportInfoFactory,
                httpRequest, scheduledExecutor, forwarder);
        final PrefsStore2 settingsStore = PrefsStore2.open(context);

        return new PluginController(core, lifecycleMonitor, flusher, settingsStore,
                installedAt);
    }

    //*** constructor
    //****************************************************************

    PluginController(TaskQueue core, LifecycleMonitor lifecycleMonitor,
                     DelayedFlusher flusher, PrefsStore2 settingsStore, long installedAt) {
        this.core = core;
        this.lifecycleMonitor = lifecycleMonitor;
        this.flusher = flusher;
        this.settingsStore = settingsStore;

        this.installedAt = installedAt;
    }

    public void enable() {
        core.enable();

        lifecycleMonitor.addListener(new ActivityTracker(this, flusher));
        // Registers this controller as the flush listener, so the flusher's callback reaches
        // flush(), which sends pending events.
        flusher.addListener(this);

        // The flag is set only after logInstall returns, so if logInstall throws, the next enable
        // still sees a first launch.
        if (isFirstLaunch()) {
            logInstall(installedAt);
            settingsStore.setFlag();
        }
    }

    public void disable() {
        // Listeners are cleared first so lifecycle callbacks stop reaching this controller before
        // the queue is turned off.
        lifecycleMonitor.clearListeners();
        core.disable();
    }

    public void logEscapedEvent(EscapedString escapedString) {
        PluginKit.getLogger().log(StringDecoder.decodeString(""), StringDecoder.decodeString("") + escapedString);
        core.post(RawEvent.fromEscaped(escapedString));
    }

    public void logEvent(BaseEvent event) {
        PluginKit.getLogger().log(StringDecoder.decodeString(""), StringDecoder.decodeString("") + event);
        core.post(RawEvent.fromBaseEvent(event));
    }

    public void logCrash(String key, String value) {
        // Comparing the current thread's Looper with the main Looper detects the main thread;
        // there the method throws IllegalStateException before anything is logged or posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException(MAIN_THREAD_MESSAGE);
        }

        PluginKit.getLogger().log(StringDecoder.decodeString(""), StringDecoder.decodeString("")); //$NON-NLS-1$
        core.postBlocking(RawEvent.fromCrash(key, value));
    }

    public void logInstall(long installedAt) {
        PluginKit.getLogger().log(StringDecoder.decodeString(""), StringDecoder.decodeString("")); //$NON-NLS-1$
        // Install events go through postAndFlush rather than post, the only log method here that
        // does.
        core.postAndFlush(RawEvent.fromInstall(installedAt));
    }

    public void logActivityEvent(Activity activity, RawEvent.EventType type) {
        PluginKit.getLogger().log(StringDecoder.decodeString(""), StringDecoder.decodeString("") + type.name());
        core.post(RawEvent.fromActivity(type, activity));
    }

    //*** flush related
    //********************************************************************

    @Override
    public void flush() {
        PluginKit.getLogger().log(StringDecoder.decodeString(""), StringDecoder.decodeString("")); //$NON-NLS-1$
        core.sendPending();
    }

    //*** settings related
    //********************************************************************

    public void dispatchEvent(RequestOptions settings, String urlOverride) {
        // The flusher is switched from the settings before the queue receives them, so idle
        // flushing follows the same settings the queue applies.
        flusher.setEnabled(settings.flushOnIdle);
        core.dispatchEvent(settings, urlOverride);
    }

    boolean isFirstLaunch() {
        // True until settingsStore's flag is set, which enable does right after logging the
        // install.
        return !settingsStore.isFlagSet();
    }

    /**
     * The body is empty, so messages passed here have no effect.
     */
    public void onError(String message) {
    }
}
