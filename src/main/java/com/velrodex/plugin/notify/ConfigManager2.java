package com.velrodex.plugin.notify;

import android.content.Context;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

public class ConfigManager2 {
    public static final String LOG_TAG = StringDecoder.decodeString("");
    private static final String CONFIG_URL_FORMAT = StringDecoder.decodeString("");

    static class InstanceHolder {
        private static final ConfigManager2 INSTANCE = new ConfigManager2();
    }

    private final AtomicReference<RemoteConfig> currentConfig = new AtomicReference<>();
    private final CountDownLatch loadedLatch = new CountDownLatch(1);
    private ConfigSource configSource;

    private boolean initialized = false;

    private ConfigManager2() {
    }

    public static ConfigManager2 getInstance() {
        return InstanceHolder.INSTANCE;
    }


    public synchronized ConfigManager2 initialize(Kit kit, AppEnvironment appEnvironment, RequestFactory requestFactory, String versionCode, String versionName, String urlOverride) {
        if (initialized) {
            return this;  // 已初始化，直接返回
        }
        if (configSource == null) {
            Context context = kit.getContext();
            String appVersion = appEnvironment.getAppIdentifier();
            String channel = new ChannelReader().resolveChannel(context);
            String installSource = appEnvironment.getInstallerPackageName();
            String deviceModel = IoUtils.getDeviceModel(context);
            String hostAddress = IoUtils.normalize(IoUtils.readHostAddress(context));
            int installSourceId = PackageInfoProvider.fromInstallerPackageName(installSource).getId();
            TimeSource clock = new TimeSource();
            ConfigJsonCodec configJsonCodec = new ConfigJsonCodec();
            JsonFileStorage configCacheStore = new JsonFileStorage(kit);
            String urlStr = String.format(Locale.US, CONFIG_URL_FORMAT, appVersion);
            RemoteConfigFetcher configFetchClient = new RemoteConfigFetcher(kit, urlOverride, urlStr, requestFactory);
            AppInfo2 appInfo = new AppInfo2(channel, appEnvironment.getAppVersion(), appEnvironment.getPackageName(), appEnvironment.getInstallerName(), appEnvironment.getSdkVersion(), hostAddress, versionName, versionCode, installSourceId, deviceModel);
            this.configSource = new ConfigManager(kit, appInfo, clock, configJsonCodec, configCacheStore, configFetchClient);
        }

        this.initialized = true;
        return this;
    }

    public void reset() {
        currentConfig.set(null);
    }

    public void setSource(ConfigSource configSource) {
        this.configSource = configSource;
    }

    public <T> T query(Accessor<T> accessor, T defaultVal) {
        RemoteConfig remoteConfig = currentConfig.get();
        return remoteConfig != null ? accessor.apply(remoteConfig) : defaultVal;
    }

    public RemoteConfig awaitConfig() {
        try {
            loadedLatch.await();
            return currentConfig.get();
        } catch (InterruptedException ie) {
            PluginKit.getLogger().v(StringDecoder.decodeString(""), StringDecoder.decodeString(""));
            return null;
        }
    }

    public synchronized boolean loadCachedConfig() {
        RemoteConfig config = configSource.getCachedConfig();
        publish(config);
        return config != null;
    }

    public synchronized boolean loadRemoteConfig() {
        RemoteConfig config = configSource.getConfig(ConfigKey.SKIP_CACHE);
        publish(config);
        if (config == null) {
            PluginKit.getLogger().e(StringDecoder.decodeString(""), StringDecoder.decodeString(""), null);
        }
        return config != null;
    }

    private void publish(RemoteConfig config) {
        currentConfig.set(config);
        loadedLatch.countDown();
    }

    public interface Accessor<T> {
        T apply(RemoteConfig config);
    }
}
