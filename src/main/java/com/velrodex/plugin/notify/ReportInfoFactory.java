/*
 * Builds a new ReportInfo on each createInfo call from the environment and context, combined with
 * the build version and version name fixed at construction. Each result gets a new random UUID as
 * its report id, while the other fields come from the current environment state.
 */
package com.velrodex.plugin.notify;

import android.content.Context;

import java.util.Map;
import java.util.UUID;

/**
 * Captures information that will be attached to each event.
 */
class ReportInfoFactory {

    private final Context context;
    private final AppEnvironment environment;
    private final String buildVersion;
    private final String versionName;

    public ReportInfoFactory(Context context, AppEnvironment environment, String buildVersion,
                             String versionName) {
        this.context = context;
        this.environment = environment;
        this.buildVersion = buildVersion;
        this.versionName = versionName;
    }

    public ReportInfo createInfo() {
        // Entries are fetched on every call, so later infos reflect the current device id; a map
        // without DEVICE_ID gives null for it.
        final Map<AppEnvironment.Key, String> appEnvironmentMap = environment.getEntries();

        final String appId = environment.getAppId();
        final String platform = environment.getPlatform();
        final Boolean optedOut = environment.isOptedOut();
        final String deviceId = appEnvironmentMap.get(AppEnvironment.Key.DEVICE_ID);
        // The installer package comes from IoUtils using the context, not from the environment.
        final String installerPackage = IoUtils.getInstallerPackage(context);
        final String osVersion = environment.getOsVersion();
        final String deviceModel = environment.getDeviceModel();
        final String reportId = UUID.randomUUID().toString();

        return new ReportInfo(appId, reportId, platform, optedOut, deviceId, installerPackage,
                osVersion, deviceModel, buildVersion, versionName);
    }
}
