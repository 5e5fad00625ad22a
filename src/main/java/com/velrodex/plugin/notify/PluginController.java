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
    final LifecycleMonitor installListener;
    final DelayedFlusher dispatcher;
    final PrefsStore2 settingsStore;

    private final long delayMillis;

    public static PluginController create(Kit kit, Context context, AppEnvironment appEnvironment,
                                   String apiKey, String version, long delayMillis) {
        final ReportInfoFactory reportInfoFactory = new ReportInfoFactory(context, appEnvironment,
                apiKey, version);
        final StoreFactory storeFactory = new StoreFactory(context, new AndroidFileLocator(kit));
        final HttpRequester httpRequest = new HttpRequester(PluginKit.getLogger());
        final LifecycleMonitor installListener = new LifecycleMonitor(context);
        final ScheduledExecutorService scheduledExecutor =
                ExecutorFactory.newScheduledSingleThreadExecutor(SCHEDULER_NAME);
        final DelayedFlusher dispatcher = new DelayedFlusher(scheduledExecutor);
        final EventForwarder forwarder = new EventForwarder(context);

        final TaskQueue core = new TaskQueue(kit, context, storeFactory, reportInfoFactory,
                httpRequest, scheduledExecutor, forwarder);
        final PrefsStore2 settingsStore = PrefsStore2.open(context);

        return new PluginController(core, installListener, dispatcher, settingsStore,
                delayMillis);
    }

    //*** constructor
    //****************************************************************

    PluginController(TaskQueue core, LifecycleMonitor installListener,
                     DelayedFlusher dispatcher, PrefsStore2 settingsStore, long delayMillis) {
        this.core = core;
        this.installListener = installListener;
        this.dispatcher = dispatcher;
        this.settingsStore = settingsStore;

        this.delayMillis = delayMillis;
    }

    public void enable() {
        core.enable();

        installListener.addListener(new ActivityTracker(this, dispatcher));
        dispatcher.addListener(this);

        if (isCollectionDisabled()) {
            postDelayed(delayMillis);
            settingsStore.setFlag();
        }
    }

    public void disable() {
        installListener.clearListeners();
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

    public void setKeyValue(String key, String value) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException(MAIN_THREAD_MESSAGE);
        }

        PluginKit.getLogger().log(StringDecoder.decodeString(""), StringDecoder.decodeString("")); //$NON-NLS-1$
        core.postBlocking(RawEvent.fromKeyValue(key, value));
    }

    public void postDelayed(long millis) {
        PluginKit.getLogger().log(StringDecoder.decodeString(""), StringDecoder.decodeString("")); //$NON-NLS-1$
        core.postAndFlush(RawEvent.fromDelay(millis));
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

    public void dispatchEvent(RequestOptions settings, String apiKey) {
        dispatcher.setEnabled(settings.flushOnIdle);
        core.dispatchEvent(settings, apiKey);
    }

    boolean isCollectionDisabled() {
        return !settingsStore.isFlagSet();
    }

    public void onError(String message) {
    }
}
