/*
 * Holds the host app's identity and version metadata as public final fields, built by the create
 * factory from the package manager, the supplied environment and a string resource. create gathers
 * each value and passes them to the package-private constructor, which only stores them.
 */
package com.velrodex.plugin.notify;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Represents the app's metadata.
 */
class AppInfo {
    public final String apiKey;
    public final String kitVersion;
    public final String installerPackageName;
    public final String packageName;
    public final String buildVersion;
    public final String versionName;
    public final String buildId;

    /**
     * Reads package info with flags 0, so only the basic fields are loaded; throws
     * NameNotFoundException if the package manager has no entry for the context's own package
     * name.
     */
    public static AppInfo create(Context context, AppEnvironment appEnvironment, String apiKey,
                                 String kitVersion) throws PackageManager.NameNotFoundException {
        final String packageName = context.getPackageName();
        final String installerPackageName = appEnvironment.getInstallerPackageName();
        final PackageInfo packageInfo =
                context.getPackageManager().getPackageInfo(packageName, 0);

        // versionCode is an int, so it is turned into text, e.g. 12 becomes "12".
        final String buildVersion = Integer.toString(packageInfo.versionCode);
        // versionName can be null, so a decoded fallback string takes its place.
        final String versionName = packageInfo.versionName == null
                ? StringDecoder.decodeString("c38I") : packageInfo.versionName;
        // The build id is read from a string resource named by the key in Constants.
        final String buildId = IoUtils.getStringResource(context, Constants.buildIdKey);
        return new AppInfo(apiKey, kitVersion, installerPackageName, packageName, buildVersion,
                versionName, buildId);
    }

    AppInfo(String apiKey, String kitVersion, String installerPackageName, String packageName,
            String buildVersion, String versionName, String buildId) {
        this.apiKey = apiKey;
        this.kitVersion = kitVersion;
        this.installerPackageName = installerPackageName;
        this.packageName = packageName;
        this.buildVersion = buildVersion;
        this.versionName = versionName;
        this.buildId = buildId;
    }
}
