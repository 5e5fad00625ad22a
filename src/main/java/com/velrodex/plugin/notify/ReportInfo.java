/*
 * Metadata attached to an event: app, report, device, installer and build fields are set once in
 * the constructor, and toString builds a labelled text of them on its first call and caches it.
 */
package com.velrodex.plugin.notify;

/**
 * Represents static metadata attached to all events.
 */
final class ReportInfo {
    public final String appId;
    public final String reportId;
    /**
     * Boxed, so it may hold null as well as true or false.
     */
    public final Boolean optedOut;
    public final String deviceId;
    public final String installerPackage;
    public final String osVersion;
    public final String deviceModel;
    public final String platform;
    public final String buildVersion;
    public final String versionName;
    /**
     * Filled lazily by toString; every field it reads is final, so the cached text always matches
     * the object.
     */
    private String cachedString;

    public ReportInfo(String appId, String reportId, String platform, Boolean optedOut,
                      String deviceId, String installerPackage, String osVersion, String deviceModel,
                      String buildVersion, String versionName) {

        this.appId = appId;
        this.reportId = reportId;
        this.platform = platform;
        this.optedOut = optedOut;
        this.deviceId = deviceId;
        this.installerPackage = installerPackage;
        this.osVersion = osVersion;
        this.deviceModel = deviceModel;
        this.buildVersion = buildVersion;
        this.versionName = versionName;
    }

    @Override
    public String toString() {
        // Not synchronized, so concurrent first calls may each build the string; each builds the
        // same text from the same final fields.
        if (cachedString == null) {
            cachedString = StringDecoder.decodeString("") + appId + StringDecoder.decodeString("")
                    + reportId + StringDecoder.decodeString("") + platform
                    + StringDecoder.decodeString("") + optedOut + StringDecoder.decodeString("")
                    + deviceId + StringDecoder.decodeString("")
                    + installerPackage + StringDecoder.decodeString("") + osVersion
                    + StringDecoder.decodeString("") + deviceModel + StringDecoder.decodeString("")
                    + buildVersion + StringDecoder.decodeString("") + versionName;
        }
        return cachedString;
    }
}
