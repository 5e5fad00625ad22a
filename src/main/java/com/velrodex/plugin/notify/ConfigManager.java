/*
 * Supplies a RemoteConfig by combining a JSON cache, a remote fetcher and a parser. getConfig
 * first requires a ResourceChannelReader check, then reads the cache unless the app is debuggable
 * or the stored signature differs from the current fingerprint. On a miss it fetches, parses,
 * saves the response and records the fingerprint, and if that still yields nothing it reads the
 * cache again while ignoring expiry. The fingerprint is kept in SharedPreferences under
 * signatureKey, and any exception is logged while whatever config was obtained so far, possibly
 * null, is returned.
 */
package com.velrodex.plugin.notify;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * Loads configuration from the local cache or the remote source and remembers the app signature it was fetched for.
 */
class ConfigManager implements ConfigSource {
    private static final String signatureKey = StringCodec.decode("");
    private static final String logTag = StringCodec.decode("");

    private final Kit appContext;
    private final AppInfo2 requestParams;
    private final Clock clock;
    private final ConfigParser parser;
    private final JsonStorage store;
    private final AppInfoSerializer fetcher;
    private final PrefsStore prefs;

    public ConfigManager(Kit appContext, AppInfo2 requestParams, Clock clock, ConfigParser parser, JsonStorage store, AppInfoSerializer fetcher) {
        this.appContext = appContext;
        this.requestParams = requestParams;
        this.clock = clock;
        this.parser = parser;
        this.store = store;
        this.fetcher = fetcher;

        // The preference store is built here from appContext rather than injected, unlike the
        // other collaborators.
        this.prefs = new SharedPrefsStore(this.appContext);
    }

    @Override
	public RemoteConfig getCachedConfig() {
        return getConfig(ConfigKey.USE_CACHE);
    }

    @Override
	public RemoteConfig getConfig(ConfigKey configKey) {
        // If the check fails, getConfig returns null without touching the cache or the network.
        boolean credInit = new ResourceChannelReader().isCheckPassed(appContext.getContext());
        if (!credInit) {
            PluginKit.getLogger().debug(StringCodec.decode(""), StringCodec.decode(""));
            return null;
        }

        RemoteConfig config = null;

        try {
            // Debug builds and a changed app signature always go to the remote source
            if (PluginKit.isDebuggable() || isSignatureChanged()) {
                config = null;
            } else {
                config = loadLocal(configKey);
            }

            if (config == null) {
                JSONObject response = fetcher.fetch(requestParams);

                if (response != null) {
                    config = parser.parse(clock, response);
                    // The response is saved only after parse succeeds; if parse throws, control
                    // jumps to the catch, so the expiry-ignoring fallback below is skipped as
                    // well.
                    store.save(config.timestamp, response);

                    logObject(response, StringCodec.decode(""));

                    // The fingerprint is recorded only after a successful fetch, so
                    // isSignatureChanged stays true and the cache stays bypassed until a fetch
                    // succeeds.
                    String signature = getAppSignature();
                    storeSignature(signature);
                }
            }

            if (config == null) {
                // This is the last resort: an expired cached config is accepted when the fetch
                // gave nothing, and this also runs in debuggable builds.
                config = loadLocal(ConfigKey.IGNORE_EXPIRY);
            }
        } catch (Exception e) {
            PluginKit.getLogger().e(StringCodec.decode(""), logTag, e);
        }

        return config;
    }

    /**
     * SKIP_CACHE returns null at once, USE_CACHE rejects a config that isOlderThan the current
     * time, and IGNORE_EXPIRY returns any config that parses.
     */
    private RemoteConfig loadLocal(ConfigKey configKey) {
        RemoteConfig cached = null;
        try {
            if (ConfigKey.SKIP_CACHE.equals(configKey)) {
                return null;
            } else {
                JSONObject response = store.load();
                if (response == null) {
                    PluginKit.getLogger().debug(StringCodec.decode(""), StringCodec.decode(""));
                    return null;
                }

                RemoteConfig config = parser.parse(clock, response);
                if (config == null) {
                    PluginKit.getLogger().e(StringCodec.decode(""), StringCodec.decode(""), null);
                    return null;
                }

                logObject(response, StringCodec.decode(""));

                long ts = clock.getTimestamp();
                if (!ConfigKey.IGNORE_EXPIRY.equals(configKey) && config.isOlderThan(ts)) {
                    PluginKit.getLogger().debug(StringCodec.decode(""), StringCodec.decode(""));
                    return null;
                } else {
                    cached = config;
                    PluginKit.getLogger().debug(StringCodec.decode(""), StringCodec.decode(""));
                    return cached;
                }
            }
        } catch (Exception e) {
            PluginKit.getLogger().e(StringCodec.decode(""), StringCodec.decode(""), e);
            // cached is assigned only just before a normal return, so after an exception this
            // returns null.
            return cached;
        }
    }

    private void logObject(JSONObject obj, String title) {
        PluginKit.getLogger().debug(StringCodec.decode(""), title + obj.toString());
    }

    String getAppSignature() {
        return IoUtils.toFingerprint(
                IoUtils.readFingerprintSource(appContext.getContext())
        );
    }

    String getStoredSignature() {
        SharedPreferences sp = prefs.getPreferences();
        // With nothing stored this returns an empty string, which isSignatureChanged then compares
        // with the current fingerprint.
        return sp.getString(signatureKey, "");
    }

    @SuppressLint("CommitPrefEdits")
    boolean storeSignature(String signature) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(signatureKey, signature);
        // Returns the commit result, which getConfig ignores.
        return prefs.commitEditor(editor);
    }

    boolean isSignatureChanged() {
        String stored = getStoredSignature();
        String current = getAppSignature();

        // stored cannot be null because of the empty-string default, so equals is called on it
        // directly.
        return !stored.equals(current);
    }
}
