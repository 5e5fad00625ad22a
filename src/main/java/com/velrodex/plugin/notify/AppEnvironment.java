package com.velrodex.plugin.notify;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * App and device facts shared by all kits.
 */
public class AppEnvironment {

    public enum Key {
        DEVICE_ID,
        ANDROID_ID,
        ADVERTISING_ID
    }

    private static final String PLATFORM = "android";

    private final Context appContext;
    private final String packageName;
    private final String appVersion;
    private final Collection<Kit> kits;
    private AdvertisingInfoFetcher advertisingInfoFetcher;
    private String installerPackageName;

    public AppEnvironment(Context appContext, String packageName, String appVersion, Collection<Kit> kits) {
        if (appContext == null) {
            throw new IllegalArgumentException(StringDecoder.decodeString(""));
        }
        this.appContext = appContext;
        this.packageName = packageName;
        this.appVersion = appVersion;
        this.kits = kits == null ? Collections.<Kit>emptyList() : kits;
    }

    public synchronized String getInstallerPackageName() {
        if (installerPackageName == null) {
            installerPackageName = IoUtils.getInstallerPackage(appContext);
        }
        return installerPackageName;
    }

    public String getInstallerName() {
        return getInstallerPackageName();
    }

    public String getAppVersion() {
        if (appVersion != null) {
            return appVersion;
        }
        try {
            PackageInfo info = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public String getAppName() {
        return appContext.getApplicationInfo().loadLabel(appContext.getPackageManager()).toString();
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppId() {
        return packageName;
    }

    // The app's id, as the other kits take it from getAppVersion().
    public String getAppIdentifier() {
        return getAppVersion();
    }

    public String getPlatform() {
        return PLATFORM;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getSdkVersion() {
        return Integer.toString(Build.VERSION.SDK_INT);
    }

    public String getDeviceModel() {
        return IoUtils.getDeviceModel(appContext);
    }

    public Boolean isOptedOut() {
        AdvertisingInfo info = getAdvertisingInfo();
        return info == null ? null : info.limitAdTracking;
    }

    synchronized AdvertisingInfo getAdvertisingInfo() {
        if (advertisingInfoFetcher == null) {
            advertisingInfoFetcher = new AdvertisingInfoFetcher(appContext);
        }
        return advertisingInfoFetcher.getAdvertisingInfo();
    }

    public String getAndroidId() {
        String androidId = IoUtils.getDeviceId(appContext);
        return TextUtils.isEmpty(androidId) ? null : androidId;
    }

    // The device ids of this environment merged with those the kits provide.
    public Map<Key, String> getEntries() {
        Map<Key, String> entries = new EnumMap<Key, String>(Key.class);
        put(entries, Key.ANDROID_ID, getAndroidId());
        AdvertisingInfo info = getAdvertisingInfo();
        put(entries, Key.ADVERTISING_ID, info == null ? null : info.advertisingId);
        put(entries, Key.DEVICE_ID, entries.get(Key.ADVERTISING_ID));
        for (Kit kit : kits) {
            if (kit instanceof EntrySource) {
                for (Map.Entry<Key, String> entry : ((EntrySource) kit).getEntries().entrySet()) {
                    put(entries, entry.getKey(), entry.getValue());
                }
            }
        }
        return Collections.unmodifiableMap(entries);
    }

    public Map<String, String> getDeviceIdentifiers() {
        Map<String, String> ids = new HashMap<String, String>();
        for (Map.Entry<Key, String> entry : getEntries().entrySet()) {
            ids.put(entry.getKey().name(), entry.getValue());
        }
        return ids;
    }

    private static void put(Map<Key, String> map, Key key, String value) {
        if (!TextUtils.isEmpty(value)) {
            map.put(key, value);
        }
    }
}
