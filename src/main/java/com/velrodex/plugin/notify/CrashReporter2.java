package com.velrodex.plugin.notify;

import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public class CrashReporter2 extends Kit<Void> implements KitProvider {
    public static final String TAG = StringDecoder.decodeString("");
    public final AppLicensePlugin coreModule;
    public final BetaSettings reportModule;
    public final CrashReporter apiModule;
    public final Collection<? extends Kit> kits;

    public static class Builder {
        private AppLicensePlugin coreModule;
        private BetaSettings reportModule;
        private CrashReporter apiModule;
        private CrashReporter.Builder apiBuilder;

        @Deprecated
        public Builder setThreshold(float sampleRate) {
            getApiBuilder().setSampleRate(sampleRate);
            return this;
        }

        @Deprecated
        public Builder setErrorListener(Callback2 callback) {
            getApiBuilder().setCallback(callback);
            return this;
        }

        @Deprecated
        public Builder setLogger(ReportSource reportSource) {
            getApiBuilder().setDataSource(reportSource);
            return this;
        }

        @Deprecated
        public Builder setDebug(boolean disabled) {
            getApiBuilder().setDisabled(disabled);
            return this;
        }

        public Builder setCoreModule(AppLicensePlugin appLicensePlugin) {
            if (appLicensePlugin == null) {
                throw new NullPointerException(StringDecoder.decodeString(""));
            } else if (this.coreModule != null) {
                throw new IllegalStateException(StringDecoder.decodeString(""));
            } else {
                this.coreModule = appLicensePlugin;
                return this;
            }
        }

        public Builder setReportModule(BetaSettings betaSettings) {
            if (betaSettings == null) {
                throw new NullPointerException(StringDecoder.decodeString(""));
            } else if (this.reportModule != null) {
                throw new IllegalStateException(StringDecoder.decodeString(""));
            } else {
                this.reportModule = betaSettings;
                return this;
            }
        }

        public Builder setApiModule(CrashReporter crashReporter) {
            if (crashReporter == null) {
                throw new NullPointerException(StringDecoder.decodeString(""));
            } else if (this.apiModule != null) {
                throw new IllegalStateException(StringDecoder.decodeString(""));
            } else {
                this.apiModule = crashReporter;
                return this;
            }
        }

        public CrashReporter2 build() {
            if (this.apiBuilder != null) {
                if (this.apiModule != null) {
                    throw new IllegalStateException(StringDecoder.decodeString(""));
                }
                this.apiModule = this.apiBuilder.build();
            }
            if (this.coreModule == null) {
                this.coreModule = new AppLicensePlugin();
            }
            if (this.reportModule == null) {
                this.reportModule = new BetaSettings();
            }
            if (this.apiModule == null) {
                this.apiModule = new CrashReporter();
            }
            return new CrashReporter2(this.coreModule, this.reportModule, this.apiModule);
        }

        private synchronized CrashReporter.Builder getApiBuilder() {
            if (this.apiBuilder == null) {
                this.apiBuilder = new CrashReporter.Builder();
            }
            return this.apiBuilder;
        }
    }

    public CrashReporter2() {
        this(new AppLicensePlugin(), new BetaSettings(), new CrashReporter());
    }

    CrashReporter2(AppLicensePlugin appLicensePlugin, BetaSettings betaSettings, CrashReporter crashReporter) {
        this.coreModule = appLicensePlugin;
        this.reportModule = betaSettings;
        this.apiModule = crashReporter;
        this.kits = Collections.unmodifiableCollection(Arrays.asList(new Kit[]{appLicensePlugin, betaSettings, crashReporter}));
    }

    @Override
    public String getVersion() {
        return StringDecoder.decodeString("");
    }

    @Override
    public String getIdentifier() {
        return StringDecoder.decodeString("");
    }

    @Override
    public Collection<? extends Kit> getKits() {
        StringDecoder.decodeString("");
        return this.kits;
    }

    public static CrashReporter2 getInstance() {
        return PluginKit.getKit(CrashReporter2.class);
    }

    @Override
    protected Void doInit() {
        return null;
    }

    public static ReportSource getDataSource() {
        ensureInstalled();
        return getInstance().apiModule.getDataSource();
    }

    public static void logException(Throwable throwable) {
        ensureInstalled();
        getInstance().apiModule.recordException(throwable);
    }

    public static void log(String message) {
        ensureInstalled();
        getInstance().apiModule.logDebug(message);
    }

    public static void logWithLevel(int priority, String tag, String message) {
        ensureInstalled();
        getInstance().apiModule.logMessage(priority, tag, message);
    }

    public static void logInfo(String userId) {
        ensureInstalled();
        getInstance().apiModule.setUserId(userId);
    }

    public static void logWarning(String userName) {
        ensureInstalled();
        getInstance().apiModule.setUserName(userName);
    }

    public static void logError(String email) {
        ensureInstalled();
        getInstance().apiModule.setUserEmail(email);
    }

    public static void setString(String key, String value) {
        ensureInstalled();
        getInstance().apiModule.setString(key, value);
    }

    public static void setBool(String key, boolean value) {
        ensureInstalled();
        getInstance().apiModule.setBoolean(key, value);
    }

    public static void setDouble(String key, double value) {
        ensureInstalled();
        getInstance().apiModule.setDouble(key, value);
    }

    public static void setFloat(String key, float value) {
        ensureInstalled();
        getInstance().apiModule.setFloat(key, value);
    }

    public static void setInt(String key, int value) {
        ensureInstalled();
        getInstance().apiModule.setInt(key, value);
    }

    public static void setLong(String key, long value) {
        ensureInstalled();
        getInstance().apiModule.setLong(key, value);
    }

    public void crash() {
        this.apiModule.flushReports();
    }

    public boolean checkUrl(URL url) {
        return this.apiModule.sendTrackingUrl(url);
    }

    @Deprecated
    public synchronized void setErrorListener(Callback2 callback) {
        this.apiModule.setPreviousCrashCallback(callback);
    }

    @Deprecated
    public void setDebugMode(boolean debugMode) {
        PluginKit.getLogger().warn(TAG, StringDecoder.decodeString(""));
    }

    @Deprecated
    public boolean didCrashOnPreviousExecution() {
        PluginKit.getLogger().warn(TAG, StringDecoder.decodeString(""));
        getKitManager();
        return PluginKit.isDebuggable();
    }

    @Deprecated
    public static void logEvent(ReportSource reportSource) {
        PluginKit.getLogger().warn(TAG, StringDecoder.decodeString(""));
    }

    private static void ensureInstalled() {
        if (getInstance() == null) {
            throw new IllegalStateException(StringDecoder.decodeString(""));
        }
    }
}
