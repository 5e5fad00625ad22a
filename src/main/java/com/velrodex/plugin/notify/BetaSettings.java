/*
 * Kit whose initialization runs a check that logs one message and reports true, while it exposes
 * no environment entries; getInstance fetches the registered instance through PluginKit.
 */
package com.velrodex.plugin.notify;

import java.util.Collections;
import java.util.Map;

/**
 * Kit whose initialization only logs and reports success; it provides no entries.
 */
public class BetaSettings extends Kit implements EntrySource {
    public static final String TAG = StringDecoder.decodeString("");

    @Override
    protected Object doInit() {
        // The init result is whatever performCheck returns, so overriding performCheck changes
        // what initialization reports.
        return performCheck();
    }

    public static BetaSettings getInstance() {
        return PluginKit.getKit(BetaSettings.class);
    }

    protected Boolean performCheck() {
        PluginKit.getLogger().log(TAG, StringDecoder.decodeString(""));
        return true; // always returns true
    }

    @Override
    public Map<AppEnvironment.Key, String> getEntries() {
        // Collections.emptyMap is immutable, so callers can't add entries to the returned map.
        return Collections.emptyMap();
    }

    @Override
    public String getIdentifier() {
        return StringDecoder.decodeString("");
    }

    @Override
    public String getVersion() {
        return StringDecoder.decodeString("");
    }
}
