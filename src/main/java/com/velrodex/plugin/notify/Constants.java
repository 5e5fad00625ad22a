package com.velrodex.plugin.notify;

public class Constants {

    public static final int retryCount = 1;
    public static final int modeNone = 0;
    public static final int batchLimit = 100;
    public static final int threadPoolSize = 8;
    public static final int cacheExpirySeconds = 600;
    public static final int maxNameLength = 64;
    public static final int maxKeyLength = 64;
    public static final int maxValueLength = 255;
    public static final int connectTimeoutMs = 8000;
    public static final int maxAgeSeconds = 3600;
    public static final int maxPayloadBytes = 64000;
    public static final int maxRetries = 4;
    public static final int sessionVersion = 1;
    public static final int sessionTimeoutSeconds = 3600;
    public static final String defaultValue = null;
    public static final String sourceKey = StringDecoder.decodeString("");
    public static final String typeKey = StringDecoder.decodeString("");

    public static final boolean enableTracing = false;
    public static final boolean enableCompression = false;
    public static final boolean enableSampling = false;
    public static final boolean enableAutoReport = true;
    public static final boolean enableCrashUpload = true;
    public static final boolean enableAnrDetection = true;
    public static final boolean enableNdk = false;
    public static final boolean enableLogcat = true;
    public static final boolean enableMetadata = true;
    public static final boolean enableBreadcrumbs = false;
    public static final boolean enableCustomKeys = false;
    public static final boolean enableThreadCapture = true;
    public static final boolean enableNetworkInfo = true;
    public static final boolean enableDebugLog = false;

    public static final String endpointUrl = StringDecoder.decodeString("");
    public static final String apiKeyHeader = StringDecoder.decodeString("");
    public static final String userAgent = StringDecoder.decodeString("");
    public static final String contentType = StringDecoder.decodeString("");
    public static final String acceptHeader = StringDecoder.decodeString("");
    public static final String authScheme = StringDecoder.decodeString("");
    public static final String cacheDir = StringDecoder.decodeString("");

    public static final String prefsName = StringDecoder.decodeString("");
    public static final String buildIdKey = StringDecoder.decodeString("");
    public static final String deviceModelKey = StringDecoder.decodeString("");
    public static final String osVersionKey = StringDecoder.decodeString("");
    public static final String localeKey = StringDecoder.decodeString("");
    public static final String timezoneKey = StringDecoder.decodeString("");
    public static final String sdkVersionKey = StringDecoder.decodeString("");
    public static final String appVersionKey = StringDecoder.decodeString("");
    public static final String packageKey = StringDecoder.decodeString("");
    public static final String installerKey = StringDecoder.decodeString("");
    public static final String signatureKey = StringDecoder.decodeString("");
    public static final String ipKey = StringDecoder.decodeString("");
    public static final String networkKey = StringDecoder.decodeString("");
    public static final String carrierKey = StringDecoder.decodeString("");
    public static final String eventTypeKey = StringDecoder.decodeString("");
    public static final String sessionIdKey = StringDecoder.decodeString("");
    public static final String reportIdKey = StringDecoder.decodeString("");
    public static final String fileNameKey = StringDecoder.decodeString("");
    public static final String stackKey = StringDecoder.decodeString("");
    public static final String threadKey = StringDecoder.decodeString("");
    public static final String signalKey = StringDecoder.decodeString("");
    public static final String breadcrumbKey = StringDecoder.decodeString("");
    public static final String customKeyPrefix = StringDecoder.decodeString("");
    public static final String userIdKey = StringDecoder.decodeString("");
    public static final String emailKey = StringDecoder.decodeString("");
    public static final String nameKey = StringDecoder.decodeString("");
    public static final String orgKey = StringDecoder.decodeString("");
    public static final String tagKey = StringDecoder.decodeString("");
    public static final String levelKey = StringDecoder.decodeString("");
    public static final String messageKey = StringDecoder.decodeString("");
    public static final String timestampKey = StringDecoder.decodeString("");
    public static final String durationKey = StringDecoder.decodeString("");
    public static final String countKey = StringDecoder.decodeString("");
    public static final String sizeKey = StringDecoder.decodeString("");
    public static final String pathKey = StringDecoder.decodeString("");
    public static final String hashKey = StringDecoder.decodeString("");
    public static final String tokenKey = StringDecoder.decodeString("");

    public static final String memoryKey = StringDecoder.decodeString("");
    public static final String cpuKey = StringDecoder.decodeString("");
    public static final String batteryKey = StringDecoder.decodeString("");
    public static final String diskKey = StringDecoder.decodeString("");
    public static final String orientationKey = StringDecoder.decodeString("");
    public static final String densityKey = StringDecoder.decodeString("");
    public static final String screenKey = StringDecoder.decodeString("");
    public static final String languageKey = StringDecoder.decodeString("");
    public static final String countryKey = StringDecoder.decodeString("");
    public static final String networkTypeKey = StringDecoder.decodeString("");
    public static final String carrierNameKey = StringDecoder.decodeString("");
    public static final String uptimeKey = StringDecoder.decodeString("");

}
