package com.velrodex.plugin.notify;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Kit that records crashes, non-fatal exceptions, log lines, user data and custom keys into
 * session files, and sends the finished reports on the next start.
 */
public class CrashReporter extends Kit<Void> implements PluginHost {
    public static final String TAG = StringDecoder.decodeString("");
    static final int MAX_ATTRIBUTES = 64;
    static final int MAX_ATTRIBUTE_SIZE = 1024;
    static final float DEFAULT_SAMPLE_RATE = 1.0f;
    private static final String PREFS_NAME = StringDecoder.decodeString("");
    private static final String CRASH_MARKER_KEY = StringDecoder.decodeString("");

    private final ConcurrentHashMap<String, String> attributes;
    private final long startTime;
    private final float sampleRate;
    private final ReportSource dataSource;
    private final boolean disabled;
    private final RequestFactory requestFactory;
    private Callback2 previousCrashCallback;
    private String userId;
    private String userName;
    private String userEmail;
    private ReportExecutor executor;
    private CrashReportManager manager;
    private SharedPreferences markerPrefs;

    public static class Builder {
        private float sampleRate = -1.0f;
        private Callback2 callback;
        private ReportSource dataSource;
        private boolean disabled = false;

        public Builder setSampleRate(float sampleRate) {
            if (sampleRate <= 0.0f) {
                throw new IllegalArgumentException(StringDecoder.decodeString(""));
            } else if (this.sampleRate > 0.0f) {
                throw new IllegalStateException(StringDecoder.decodeString(""));
            }
            this.sampleRate = sampleRate;
            return this;
        }

        public Builder setCallback(Callback2 callback) {
            if (callback == null) {
                throw new IllegalArgumentException(StringDecoder.decodeString(""));
            } else if (this.callback != null) {
                throw new IllegalStateException(StringDecoder.decodeString(""));
            }
            this.callback = callback;
            return this;
        }

        public Builder setDataSource(ReportSource dataSource) {
            if (dataSource == null) {
                throw new IllegalArgumentException(StringDecoder.decodeString(""));
            } else if (this.dataSource != null) {
                throw new IllegalStateException(StringDecoder.decodeString(""));
            }
            this.dataSource = dataSource;
            return this;
        }

        public Builder setDisabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public CrashReporter build() {
            if (this.sampleRate < 0.0f) {
                this.sampleRate = DEFAULT_SAMPLE_RATE;
            }
            return new CrashReporter(this.sampleRate, this.callback, this.dataSource, this.disabled);
        }
    }

    public CrashReporter() {
        this(DEFAULT_SAMPLE_RATE, null, null, false);
    }

    CrashReporter(float sampleRate, Callback2 callback, ReportSource dataSource, boolean disabled) {
        this(sampleRate, callback, dataSource, disabled, new HttpRequester(PluginKit.getLogger()));
    }

    CrashReporter(float sampleRate, Callback2 callback, ReportSource dataSource, boolean disabled,
                  RequestFactory requestFactory) {
        this.sampleRate = sampleRate;
        this.previousCrashCallback = callback;
        this.dataSource = dataSource;
        this.disabled = disabled;
        this.requestFactory = requestFactory;
        this.attributes = new ConcurrentHashMap<>();
        this.startTime = System.currentTimeMillis();
    }

    @Override
    public String getIdentifier() {
        return StringDecoder.decodeString("");
    }

    @Override
    public String getVersion() {
        return StringDecoder.decodeString("");
    }

    // Builds the report manager and installs the crash handler before any other kit work runs.
    @Override
    protected boolean isReady() {
        if (disabled) {
            PluginKit.getLogger().debug(TAG, StringDecoder.decodeString(""));
            return false;
        }
        Context context = getContext();
        try {
            markerPrefs = new SharedPrefsStore(this).getPreferences();
            boolean crashedBefore = markerPrefs.getBoolean(CRASH_MARKER_KEY, false);
            markerPrefs.edit().remove(CRASH_MARKER_KEY).commit();

            executor = new ReportExecutor();
            PreferenceToggle toggle = PreferenceToggle.create(new SharedPrefsStore(context, PREFS_NAME), this);
            AppInfo appDetails = AppInfo.create(context, getAppInfo(),
                    IoUtils.getStringResource(context, StringDecoder.decodeString("")), getVersion());
            manager = new CrashReportManager(this, executor, requestFactory, getAppInfo(), toggle,
                    new AndroidFileLocator(this), appDetails,
                    new MetaDataReader(context, context.getPackageName()), PluginBridge.create(this),
                    ReflectiveEventSink.create(context));
            manager.startMonitoring();
            manager.install(Thread.getDefaultUncaughtExceptionHandler(),
                    new ResourceChannelReader().isFlagEnabled(context));
            if (crashedBefore && previousCrashCallback != null) {
                previousCrashCallback.onSuccess(Boolean.TRUE);
            }
            return true;
        } catch (Exception e) {
            PluginKit.getLogger().error(TAG, StringDecoder.decodeString(""), e);
            manager = null;
            return false;
        }
    }

    // On the executor: the previous sessions are closed into reports, then the reports are sent.
    @Override
    protected Void doInit() {
        if (!isActive()) {
            return null;
        }
        RemoteConfig settings = ConfigManager2.getInstance().awaitConfig();
        if (settings == null) {
            PluginKit.getLogger().warn(TAG, StringDecoder.decodeString(""));
            return null;
        }
        manager.checkSendNotice(settings);
        if (!trySendReports(settings.limits)) {
            PluginKit.getLogger().debug(TAG, StringDecoder.decodeString(""));
        }
        try {
            manager.uploadWithProgress(sampleRate, settings);
        } catch (Exception e) {
            PluginKit.getLogger().error(TAG, StringDecoder.decodeString(""), e);
        }
        return null;
    }

    // False also when the report thread failed to close the sessions.
    private boolean trySendReports(LimitConfig limits) {
        try {
            return manager.trySendReports(limits);
        } catch (Exception e) {
            PluginKit.getLogger().error(TAG, StringDecoder.decodeString(""), e);
            return false;
        }
    }

    CrashReportManager getManager() {
        return manager;
    }

    public ReportSource getDataSource() {
        return dataSource;
    }

    public void recordException(Throwable throwable) {
        if (!isActive()) {
            return;
        }
        if (throwable == null) {
            PluginKit.getLogger().log(Log.WARN, TAG, StringDecoder.decodeString(""));
            return;
        }
        manager.recordException(Thread.currentThread(), throwable);
    }

    @Override
    public void logDebug(String message) {
        record(Log.DEBUG, TAG, message);
    }

    public void logMessage(int priority, String tag, String message) {
        record(priority, tag, message);
        PluginKit.getLogger().log(priority, tag, message, true);
    }

    private void record(int priority, String tag, String message) {
        if (!isActive() || message == null) {
            return;
        }
        long elapsed = System.currentTimeMillis() - startTime;
        manager.logCustomEvent(elapsed, priority + StringDecoder.decodeString("") + tag
                + StringDecoder.decodeString("") + message);
    }

    public void setUserId(String id) {
        if (!isActive()) {
            return;
        }
        this.userId = sanitize(id);
        manager.saveUserData(this.userId, this.userName, this.userEmail);
    }

    public void setUserName(String name) {
        if (!isActive()) {
            return;
        }
        this.userName = sanitize(name);
        manager.saveUserData(this.userId, this.userName, this.userEmail);
    }

    public void setUserEmail(String email) {
        if (!isActive()) {
            return;
        }
        this.userEmail = sanitize(email);
        manager.saveUserData(this.userId, this.userName, this.userEmail);
    }

    public void setString(String key, String value) {
        if (!isActive()) {
            return;
        }
        if (key == null) {
            PluginKit.getLogger().error(TAG, StringDecoder.decodeString(""), null);
            return;
        }
        String cleanKey = sanitize(key);
        if (attributes.size() >= MAX_ATTRIBUTES && !attributes.containsKey(cleanKey)) {
            PluginKit.getLogger().debug(TAG, StringDecoder.decodeString("") + MAX_ATTRIBUTES);
            return;
        }
        attributes.put(cleanKey, value == null ? StringDecoder.decodeString("") : sanitize(value));
        manager.saveAttributes(getAttributes());
    }

    public void setBoolean(String key, boolean value) {
        setString(key, Boolean.toString(value));
    }

    public void setDouble(String key, double value) {
        setString(key, Double.toString(value));
    }

    public void setFloat(String key, float value) {
        setString(key, Float.toString(value));
    }

    public void setInt(String key, int value) {
        setString(key, Integer.toString(value));
    }

    public void setLong(String key, long value) {
        setString(key, Long.toString(value));
    }

    Map<String, String> getAttributes() {
        return Collections.unmodifiableMap(attributes);
    }

    String getUserIdentifier() {
        return userId;
    }

    String getUserName() {
        return userName;
    }

    String getUserEmail() {
        return userEmail;
    }

    // Closes the open sessions into reports and sends them on the report executor.
    void flushReports() {
        if (!isActive()) {
            return;
        }
        final RemoteConfig settings = ConfigManager2.getInstance().query(
                new ConfigManager2.Accessor<RemoteConfig>() {
                    @Override
                    public RemoteConfig apply(RemoteConfig config) {
                        return config;
                    }
                }, null);
        if (trySendReports(settings == null ? null : settings.limits)) {
            executor.submit(new Callable<Void>() {
                @Override
                public Void call() {
                    manager.uploadWithProgress(sampleRate, settings);
                    return null;
                }
            });
        }
    }

    // Requests the url and tells whether it answered with success.
    boolean sendTrackingUrl(URL url) {
        if (url == null) {
            return false;
        }
        try {
            HttpConnection request = requestFactory.buildRequest(CachePolicy.DEFAULT, url.toString(),
                    Collections.<String, String>emptyMap());
            return HttpStatus.parse(request.code()) == 0;
        } catch (Exception e) {
            PluginKit.getLogger().error(TAG, StringDecoder.decodeString("") + url, e);
            return false;
        }
    }

    void setPreviousCrashCallback(Callback2 callback) {
        this.previousCrashCallback = callback;
    }

    // Kept synchronously: the process is about to end when this is called.
    void markCrashed() {
        if (markerPrefs != null) {
            markerPrefs.edit().putBoolean(CRASH_MARKER_KEY, true).commit();
        }
    }

    // Entry for the native crash handler: imports the report directories it left into the
    // previous session's report, which is then sent with the others.
    boolean finalizeNativeReport(NativeReportFiles files) {
        try {
            return isActive() && manager.finalizeNativeReport(files);
        } catch (Exception e) {
            PluginKit.getLogger().error(TAG, StringDecoder.decodeString(""), e);
            return false;
        }
    }

    private boolean isActive() {
        if (manager == null) {
            PluginKit.getLogger().debug(TAG, StringDecoder.decodeString(""));
            return false;
        }
        return true;
    }

    private static String sanitize(String value) {
        if (value == null) {
            return null;
        }
        String trimmed = value.trim();
        return trimmed.length() > MAX_ATTRIBUTE_SIZE ? trimmed.substring(0, MAX_ATTRIBUTE_SIZE) : trimmed;
    }
}
