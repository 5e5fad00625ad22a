/*
 * Kit whose initialisation fetches remote app settings and, depending on them, posts app and kit
 * metadata back. isReady must run first, since it fills the package, version, name and target-SDK
 * fields that later steps read. doInit calls loadSettings, which gets config through the
 * ConfigManager2 singleton and waits for the kit-info future. It then adds entries for kits the
 * future lacks and passes everything to handleSettings. handleSettings compares the settings'
 * title with two constants to choose one of three paths: post then load remote config, load remote
 * config only, or an optional re-post through PushRequest.
 */
package com.velrodex.plugin.notify;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;

class AppSettingsKit extends Kit {
    private final Future<Map<String, KitInfo>> kitSettingsFuture;
    private final Collection<Kit> kits;
    static final String settingsKey = StringDecoder.decodeString("");

    private static final String DEFAULT_TYPE = StringDecoder.decodeString("");

    private String packageName;
    private String versionName;
    private String versionCode;
    private String appName;
    private String installerPackageName;
    private String targetSdkVersion;
    private PackageManager packageManager;
    private PackageInfo packageInfo;
    /**
     * One requester shared by the config manager and by every sender this kit creates.
     */
    private final RequestFactory requestFactory = new HttpRequester();

    @Override
    protected Object doInit() {
        return loadSettings();
    }

    public AppSettingsKit(Future<Map<String, KitInfo>> kitSettingsFuture, Collection<Kit> kits) {
        this.kitSettingsFuture = kitSettingsFuture;
        this.kits = kits;
    }

    @Override
    public String getVersion() {
        return StringDecoder.decodeString("");
    }

    /**
     * Returns false only when the package lookup throws NameNotFoundException. A package without a
     * versionName gets a constant fallback instead.
     */
    @Override
    protected boolean isReady() {
        try {
            this.installerPackageName = getAppInfo().getInstallerPackageName();
            this.packageManager = getContext().getPackageManager();
            this.packageName = getContext().getPackageName();
            this.packageInfo = this.packageManager.getPackageInfo(this.packageName, 0);
            this.versionCode = Integer.toString(this.packageInfo.versionCode);
            this.versionName = this.packageInfo.versionName == null ? StringDecoder.decodeString("") : this.packageInfo.versionName;
            this.appName = this.packageManager.getApplicationLabel(getContext().getApplicationInfo()).toString();
            this.targetSdkVersion = Integer.toString(getContext().getApplicationInfo().targetSdkVersion);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            PluginKit.getLogger().error(StringDecoder.decodeString(""), StringDecoder.decodeString(""), e);
        }
        return false;
    }

    protected Boolean loadSettings() {
        boolean result = false;
        String deviceId = IoUtils.getDeviceId(getContext());
        RemoteConfig settings = requestSettings();
        if (settings != null) {
            try {
                // A null future counts as no remote kit info. get() waits for completion, and any
                // failure is caught below and leaves the result false.
                Map<String, KitInfo> kitInfos = this.kitSettingsFuture != null ? this.kitSettingsFuture.get() : new HashMap<String, KitInfo>();

                // addMissingKits mutates and returns the same map, so kits already described by
                // the future keep their entries.
                Collection<KitInfo> newkits = addMissingKits(kitInfos, this.kits).values();

                result = handleSettings(deviceId, settings.appSettings, newkits);
            } catch (Exception e) {
                PluginKit.getLogger().error(StringDecoder.decodeString(""), StringDecoder.decodeString(""), e);
            }
        }

        // Stays false when settings could not be obtained, when anything above threw, or when
        // handleSettings reported failure.
        return result;
    }

    private RemoteConfig requestSettings() {
        try {
            // initialize receives the version fields, so isReady must have set versionCode and
            // versionName first. The cached config is loaded before awaitConfig is asked for the
            // value returned, and any exception yields null so that loadSettings skips handling.
            ConfigManager2 configManager = ConfigManager2.getInstance().initialize(this, this.appInfo, this.requestFactory, this.versionCode, this.versionName, getSettingsKey());
            configManager.loadCachedConfig();
            return ConfigManager2.getInstance().awaitConfig();

        } catch (Exception e) {
            PluginKit.getLogger().error(StringDecoder.decodeString(""), StringDecoder.decodeString(""), e);
        }

        return null;
    }

    // Kits without remote info are added with the default source.
    Map<String, KitInfo> addMissingKits(Map<String, KitInfo> kitInfos, Collection<Kit> kits) {
        for (Kit kit : kits) {
            // Entries are keyed by identifier and an existing entry wins. If two kits share an
            // identifier, only the first one gets an entry.
            if (!kitInfos.containsKey(kit.getIdentifier())) {
                kitInfos.put(kit.getIdentifier(), new KitInfo(kit.getIdentifier(), kit.getVersion(), DEFAULT_TYPE));
            }
        }
        return kitInfos;
    }

    @Override
    public String getIdentifier() {
        return StringDecoder.decodeString("");
    }

    private boolean handleSettings(String deviceId, MessageInfo messageInfo, Collection<KitInfo> kitInfos) {
        boolean result;
        // The first title constant posts and then loads remote config, and the second only loads.
        // Any other title succeeds, re-posting only when sticky. Example: an unmatched title with
        // sticky false sends nothing and returns true.
        if (StringDecoder.decodeString("").equals(messageInfo.title)) {
            if (postSettings(deviceId, messageInfo, kitInfos)) {
                result = ConfigManager2.getInstance().loadRemoteConfig();
            } else {
                PluginKit.getLogger().error(StringDecoder.decodeString(""), StringDecoder.decodeString(""), null);
                result = false;
            }

        } else if (StringDecoder.decodeString("").equals(messageInfo.title)) {
            result = ConfigManager2.getInstance().loadRemoteConfig();

        } else {
            if (messageInfo.sticky) {
                PluginKit.getLogger().debug(StringDecoder.decodeString(""), StringDecoder.decodeString(""));
                // The re-post result is ignored; this branch returns true whether or not it
                // succeeds.
                postCachedSettings(deviceId, messageInfo, kitInfos);
            }
            result = true;
        }

        return result;
    }

    private boolean postSettings(String deviceId, MessageInfo messageInfo, Collection<KitInfo> kitInfos) {
        ImageResource imageResource = ImageResource.load(getContext(), deviceId);
        NotificationRequest requestInfo = createRequestInfo(imageResource, kitInfos);

        // The sender targets messageInfo.url with the settings key, and its send result decides
        // whether remote config is loaded.
        DefaultSender sender = new DefaultSender(this, getSettingsKey(), messageInfo.url, this.requestFactory);

        return sender.send(requestInfo);
    }

    private boolean postCachedSettings(String deviceId, MessageInfo messageInfo, Collection<KitInfo> kitInfos) {
        return postWithFile(messageInfo, ImageResource.load(getContext(), deviceId), kitInfos);
    }

    private boolean postWithFile(MessageInfo messageInfo, ImageResource imageResource, Collection<KitInfo> kitInfos) {
        NotificationRequest requestInfo = createRequestInfo(imageResource, kitInfos);
        PushRequest request = new PushRequest(this, getSettingsKey(), messageInfo.url, this.requestFactory);

        return request.send(requestInfo);
    }

    /**
     * Collects the request fields: a channel, an instance id derived from the build id, and a
     * numeric install source from the installer package name. It adds the version, name and
     * target-SDK values set by isReady, plus the loaded image and the kit infos.
     */
    private NotificationRequest createRequestInfo(ImageResource imageResource, Collection<KitInfo> kitInfos) {
        Context context = getContext();
        String channel = new ChannelReader().resolveChannel(context);
        String instanceId = IoUtils.createInstanceId(IoUtils.getBuildId(context));
        int installSourceId = PackageInfoProvider.fromInstallerPackageName(this.installerPackageName).getId();

        String appVersion = getAppInfo().getAppVersion();

        return new NotificationRequest(channel, appVersion, this.versionName, this.versionCode, instanceId, this.appName, installSourceId, this.targetSdkVersion, StringDecoder.decodeString(""), imageResource, kitInfos);
    }

    String getSettingsKey() {
        // settingsKey names a string resource, which is resolved through the context on every
        // call.
        return IoUtils.getResourceString(getContext(), settingsKey);
    }
}
