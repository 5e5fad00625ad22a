package com.velrodex.plugin.notify;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Facts about the app and the device that the kits report: package, versions, installer,
 * OS, device model and the device identifiers (with those that the kits add, see {@link EntrySource}).
 */
public class AppEnvironment {

    /** The identifiers of the device. */
    public enum Key {
        DEVICE_ID,
        ADVERTISING_ID
    }

    private static final String PLATFORM = "android";

    private final Context appContext;
    private final String packageName;
    private final String appVersion;
    private final Collection<Kit> kits;
    private AdvertisingInfo advertisingInfo;
    private boolean advertisingInfoFetched;

    public AppEnvironment(Context appContext, String packageName, String appVersion, Collection<Kit> kits) {
        this.appContext = appContext;
        this.packageName = packageName;
        this.appVersion = appVersion;
        this.kits = kits;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppIdentifier() {
        return packageName;
    }

    public String getAppId() {
        return getAppIdentifier();
    }

    public String getAppVersion() {
        if (appVersion != null) {
            return appVersion;
        }
        try {
            return appContext.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public String getAppName() {
        return appContext.getApplicationInfo().loadLabel(appContext.getPackageManager()).toString();
    }

    public String getInstallerPackageName() {
        return IoUtils.getInstallerPackage(appContext);
    }

    public String getInstallerName() {
        return getInstallerPackageName();
    }

    public String getPlatform() {
        return PLATFORM;
    }

    public String getSdkVersion() {
        return Integer.toString(Build.VERSION.SDK_INT);
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getDeviceModel() {
        return IoUtils.getDeviceModel(appContext);
    }

    /** Whether the user limits ad tracking, or null when that is not known. */
    public Boolean isOptedOut() {
        AdvertisingInfo info = getAdvertisingInfo();
        return info == null ? null : info.limitAdTracking;
    }

    private synchronized AdvertisingInfo getAdvertisingInfo() {
        if (!advertisingInfoFetched) {
            advertisingInfo = new AdvertisingInfoFetcher(appContext).getAdvertisingInfo();
            advertisingInfoFetched = true;
        }
        return advertisingInfo;
    }

    public Map<Key, String> getEntries() {
        Map<Key, String> entries = new EnumMap<Key, String>(Key.class);
        putIfPresent(entries, Key.DEVICE_ID, IoUtils.getDeviceId(appContext));
        AdvertisingInfo info = getAdvertisingInfo();
        if (info != null) {
            putIfPresent(entries, Key.ADVERTISING_ID, info.advertisingId);
        }
        for (Kit kit : kits) {
            if (kit instanceof EntrySource) {
                for (Map.Entry<Key, String> entry : ((EntrySource) kit).getEntries().entrySet()) {
                    putIfPresent(entries, entry.getKey(), entry.getValue());
                }
            }
        }
        return Collections.unmodifiableMap(entries);
    }

    public Map<String, String> getDeviceIdentifiers() {
        Map<String, String> identifiers = new HashMap<String, String>();
        for (Map.Entry<Key, String> entry : getEntries().entrySet()) {
            identifiers.put(entry.getKey().name(), entry.getValue());
        }
        return identifiers;
    }

    private static void putIfPresent(Map<Key, String> entries, Key key, String value) {
        if (value != null && value.length() > 0 && !entries.containsKey(key)) {
            entries.put(key, value);
        }
    }
}
