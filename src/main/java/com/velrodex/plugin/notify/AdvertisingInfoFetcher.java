/*
 * Supplies advertising info, preferring a copy cached in preferences. A valid cached copy is
 * returned at once while a new thread queries the sources again; that thread overwrites the cache
 * only if the result differs. Without a valid cache, the sources are queried on the calling thread
 * and the result is saved. ReflectIdProvider is asked first, and ServiceIdProvider only when the
 * first gives no usable id. Valid means non-null with a non-empty id, and saving an invalid result
 * clears the cached keys.
 */
package com.velrodex.plugin.notify;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

class AdvertisingInfoFetcher {
    private static final String PREFS_FILE_NAME = StringDecoder.decodeString("");
    private static final String KEY_LIMIT_AD_TRACKING = StringDecoder.decodeString("");
    private static final String KEY_ADVERTISING_ID = StringDecoder.decodeString("");
    private final Context appContext;
    private final PrefsStore preferences;

    public AdvertisingInfoFetcher(Context context) {
        this.appContext = context.getApplicationContext();
        // appContext is kept for the providers, and the store is backed by SharedPrefsStore.
        this.preferences = new SharedPrefsStore(context, StringDecoder.decodeString(""));
    }

    // Returns the cached info and refreshes it in the background, or fetches it now.
    public AdvertisingInfo getAdvertisingInfo() {
        AdvertisingInfo info = loadCachedInfo();
        if (isValid(info)) {
            PluginKit.getLogger().debug(StringDecoder.decodeString(""), StringDecoder.decodeString(""));

            // The caller gets the cached value immediately; a change found by the refresh only
            // shows up on a later call.
            refreshInBackground(info);
            return info;

        } else {
            info = fetchFromSources();
            saveAdvertisingInfo(info);
            return info;
        }
    }

    private void refreshInBackground(final AdvertisingInfo cachedInfo) {
        new Thread(new PriorityRunnable() {
            @Override
            public void execute() {
                AdvertisingInfo info = AdvertisingInfoFetcher.this.fetchFromSources();
                // cachedInfo was checked valid before the thread started, so equals is called on a
                // non-null value. A null fetch result compares unequal and is saved, which removes
                // the keys.
                if (!cachedInfo.equals(info)) {
                    PluginKit.getLogger().debug(StringDecoder.decodeString(""), StringDecoder.decodeString(""));

                    AdvertisingInfoFetcher.this.saveAdvertisingInfo(info);
                }
            }
        }).start();
    }

    @SuppressLint("CommitPrefEdits")
    private void saveAdvertisingInfo(AdvertisingInfo info) {
        // An invalid result removes both keys instead of storing an empty id. The next
        // loadCachedInfo then sees an empty id and fetches synchronously.
        if (isValid(info)) {
            this.preferences.commitEditor(this.preferences.edit().putString(KEY_ADVERTISING_ID, info.advertisingId).putBoolean(KEY_LIMIT_AD_TRACKING, info.limitAdTracking));
        } else {
            this.preferences.commitEditor(this.preferences.edit().remove(KEY_ADVERTISING_ID).remove(KEY_LIMIT_AD_TRACKING));
        }
    }

    protected AdvertisingInfo loadCachedInfo() {
        // Missing keys yield an empty id and false, which isValid rejects, so the first call on a
        // device fetches on the calling thread.
        String adId = this.preferences.getPreferences().getString(KEY_ADVERTISING_ID, "");
        boolean limitAdTracking = this.preferences.getPreferences().getBoolean(KEY_LIMIT_AD_TRACKING, false);
        return new AdvertisingInfo(adId, limitAdTracking);
    }

    /**
     * Returns a new provider on every call; both factory methods are public and non-final, so a
     * subclass can replace the sources.
     */
    public IdProvider createPrimaryInfoSource() {
        return new ReflectIdProvider(this.appContext);
    }

    public IdProvider createSecondaryInfoSource() {
        return new ServiceIdProvider(this.appContext);
    }

    private AdvertisingInfo fetchFromSources() {
        AdvertisingInfo info = createPrimaryInfoSource().getIdInfo();

        // The result can be null or have no id when both sources fail; callers test it with
        // isValid.
        if (!isValid(info)) {
            info = createSecondaryInfoSource().getIdInfo();
            if (!isValid(info)) {
                PluginKit.getLogger().debug(StringDecoder.decodeString(""), StringDecoder.decodeString(""));

            } else {
                PluginKit.getLogger().debug(StringDecoder.decodeString(""), StringDecoder.decodeString(""));
            }

        } else {
            PluginKit.getLogger().debug(StringDecoder.decodeString(""), StringDecoder.decodeString(""));
        }

        return info;
    }

    private boolean isValid(AdvertisingInfo info) {
        return (info != null) && (!TextUtils.isEmpty(info.advertisingId));
    }
}
