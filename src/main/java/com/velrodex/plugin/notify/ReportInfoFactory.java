package com.velrodex.plugin.notify;

import android.content.Context;

import java.util.Map;
import java.util.UUID;

/**
 * Captures information that will be attached to each event.
 */
class ReportInfoFactory {

    private final Context context;
    private final AppEnvironment settings;
    private final String buildVersion;
    private final String versionName;

    public ReportInfoFactory(Context context, AppEnvironment settings, String buildVersion,
                             String versionName) {
        this.context = context;
        this.settings = settings;
        this.buildVersion = buildVersion;
        this.versionName = versionName;
    }

    public ReportInfo createInfo() {
        final Map<AppEnvironment.Key, String> appEnvironmentMap = settings.getEntries();

        final String appId = settings.getAppId();
        final String platform = settings.getPlatform();
        final Boolean optedOut = settings.isOptedOut();
        final String deviceId = appEnvironmentMap.get(AppEnvironment.Key.DEVICE_ID);
        final String installerPackage = IoUtils.getInstallerPackage(context);
        final String osVersion = settings.getOsVersion();
        final String deviceModel = settings.getDeviceModel();
        final String reportId = UUID.randomUUID().toString();

        return new ReportInfo(appId, reportId, platform, optedOut, deviceId, installerPackage,
                osVersion, deviceModel, buildVersion, versionName);
    }
}
