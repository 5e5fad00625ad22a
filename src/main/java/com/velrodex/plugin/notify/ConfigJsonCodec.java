/*
 * Converts between a RemoteConfig and its JSON form, with every key produced by
 * StringCodec.decode. parse reads two top-level integers and six nested section objects, each
 * handed to its own private parser, then computes an expiry either from a stored value or from the
 * clock plus a lifetime. toJson walks the same sections through matching private writers and adds
 * the config's timestamp. A missing section or required string throws JSONException, while most
 * scalar fields fall back to defaults. The flags, request and limits writers emit fewer values
 * than their parsers read, so after a round trip the unwritten fields come back as parser
 * defaults.
 */
package com.velrodex.plugin.notify;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles parsing and serializing of configuration objects to and from JSON.
 */
class ConfigJsonCodec implements ConfigParser {
    @Override
    public RemoteConfig parse(Clock clock, JSONObject json) throws JSONException {
        // Defaults to 0 when the key is absent.
        int maxVer = json.optInt(StringCodec.decode(""), 0);
        // Defaults to 3600 when absent; the same value is also passed to parseExpiry as the
        // lifetime in seconds, so it sets both a stored field and the expiry.
        int minVer = json.optInt(StringCodec.decode(""), 3600);

        // Each section is required: getJSONObject throws JSONException if the key is missing or is
        // not an object, which aborts the whole parse before any config is built.
        MessageInfo appSettings = parsePromo(json.getJSONObject(StringCodec.decode("")));
        LimitConfig limits = parseLimits(json.getJSONObject(StringCodec.decode("")));
        ChannelConfig channelConfig = parseDisplay(json.getJSONObject(StringCodec.decode("")));
        FeatureFlags featureFlags = parseFlags(json.getJSONObject(StringCodec.decode("")));
        RequestOptions features = parseRequest(json.getJSONObject(StringCodec.decode("")));
        VersionInfo versionInfo = parseFallback(json.getJSONObject(StringCodec.decode("")));

        // minVer widens to long here, so the seconds-to-milliseconds product inside parseExpiry is
        // computed in long arithmetic and cannot overflow int.
        long expiryTime = parseExpiry(clock, minVer, json);

        // The expiry comes first and the two top-level integers come last, so the constructor
        // order differs from the order the values were read.
        return new RemoteConfig(
                expiryTime, appSettings, limits, channelConfig, featureFlags, features, versionInfo, maxVer, minVer
        );
    }

    @Override
    public JSONObject toJson(RemoteConfig config) throws JSONException {
        // config.display is written through flagsToJson and config.features through requestToJson,
        // so each section writer must stay paired with the field it serializes.
        return new JSONObject()
                .put(StringCodec.decode(""), config.timestamp)
                .put(StringCodec.decode(""), config.maxVersion)
                .put(StringCodec.decode(""), config.minVersion)
                .put(StringCodec.decode(""), displayToJson(config.channel))
                .put(StringCodec.decode(""), requestToJson(config.features))
                .put(StringCodec.decode(""), flagsToJson(config.display))
                .put(StringCodec.decode(""), promoToJson(config.appSettings))
                .put(StringCodec.decode(""), limitsToJson(config.limits))
                .put(StringCodec.decode(""), fallbackToJson(config.fallback));
    }

    /**
     * The five strings use getString and throw if any is missing, while sticky is optional and
     * defaults to false.
     */
    private MessageInfo parsePromo(JSONObject cp) throws JSONException {
        String messageId = cp.getString(StringCodec.decode(""));
        String title = cp.getString(StringCodec.decode(""));
        String url = cp.getString(StringCodec.decode(""));
        String body = cp.getString(StringCodec.decode(""));
        String link = cp.getString(StringCodec.decode(""));
        boolean sticky = cp.optBoolean(StringCodec.decode(""), false);

        ImageInfo image = null;
        // Both checks are needed: has guards getJSONObject from throwing, and the inner check
        // skips an image object that lacks the key, leaving image null instead of failing the
        // parse.
        if (cp.has(StringCodec.decode("")) && cp.getJSONObject(StringCodec.decode("")).has(StringCodec.decode(""))) {
            image = parseSize(cp.getJSONObject(StringCodec.decode("")));
        }

        return new MessageInfo(messageId, title, url, body, link, sticky, image);
    }

    /**
     * All three values are required, and getInt throws on a missing or non-numeric value; that
     * exception propagates out of parse.
     */
    private ImageInfo parseSize(JSONObject iSize) throws JSONException {
        String imageName = iSize.getString(StringCodec.decode(""));
        int width = iSize.getInt(StringCodec.decode(""));
        int height = iSize.getInt(StringCodec.decode(""));

        return new ImageInfo(imageName, width, height);
    }

    /**
     * trackLaunch and bypassOptIn default to true and the other three flags to false, with values
     * passed to FeatureFlags in read order.
     */
    private FeatureFlags parseFlags(JSONObject cond) {
        boolean trackScreen = cond.optBoolean(StringCodec.decode(""), false);
        boolean trackLaunch = cond.optBoolean(StringCodec.decode(""), true);
        boolean bypassOptIn = cond.optBoolean(StringCodec.decode(""), true);
        boolean trackTag = cond.optBoolean(StringCodec.decode(""), false);
        boolean trackCrash = cond.optBoolean(StringCodec.decode(""), false);

        return new FeatureFlags(
                trackScreen,
                trackLaunch,
                bypassOptIn,
                trackTag,
                trackCrash
        );
    }

    /**
     * When keys are absent the defaults are prefetch 600, interval 8000, min 1, max 100 and
     * eventLimit 1; screenEnabled, launchEnabled and optedIn default to true, and compress and
     * debug to false.
     */
    private RequestOptions parseRequest(JSONObject reqConfig) {
        String method = reqConfig.optString(StringCodec.decode(""), StringCodec.decode(""));
        int prefetch = reqConfig.optInt(StringCodec.decode(""), 600);
        int interval = reqConfig.optInt(StringCodec.decode(""), 8000);
        int min = reqConfig.optInt(StringCodec.decode(""), 1);
        int max = reqConfig.optInt(StringCodec.decode(""), 100);
        boolean compress = reqConfig.optBoolean(StringCodec.decode(""), false);
        boolean debug = reqConfig.optBoolean(StringCodec.decode(""), false);
        boolean screenEnabled = reqConfig.optBoolean(StringCodec.decode(""), true);
        boolean launchEnabled = reqConfig.optBoolean(StringCodec.decode(""), true);
        int eventLimit = reqConfig.optInt(StringCodec.decode(""), 1);
        boolean optedIn = reqConfig.optBoolean(StringCodec.decode(""), true);

        return new RequestOptions(
                method,
                prefetch,
                interval,
                min,
                max,
                compress,
                debug,
                screenEnabled,
                launchEnabled,
                eventLimit,
                optedIn
        );
    }

    /**
     * When keys are absent the defaults are 64000, 8, 64, 64, 255 and 4 for the integers, and
     * false for compress.
     */
    private LimitConfig parseLimits(JSONObject bmp) {
        int maxCid = bmp.optInt(StringCodec.decode(""), 64000);
        int checksum = bmp.optInt(StringCodec.decode(""), 8);
        int maxSessionFileCount = bmp.optInt(StringCodec.decode(""), 64);
        int notifId = bmp.optInt(StringCodec.decode(""), 64);
        int bCid = bmp.optInt(StringCodec.decode(""), 255);
        boolean compress = bmp.optBoolean(StringCodec.decode(""), false);
        int maxReportCount = bmp.optInt(StringCodec.decode(""), 4);

        return new LimitConfig(
                maxCid, checksum, maxSessionFileCount, notifId, bCid, compress, maxReportCount
        );
    }

    /**
     * Every string field defaults to a decoded string, and showBadge and lights default to true.
     */
    private ChannelConfig parseDisplay(JSONObject channel) {
        String cid = channel.optString(StringCodec.decode(""), StringCodec.decode(""));
        String name = channel.optString(StringCodec.decode(""), StringCodec.decode(""));
        String description = channel.optString(StringCodec.decode(""), StringCodec.decode(""));
        boolean showBadge = channel.optBoolean(StringCodec.decode(""), true);
        String sound = channel.optString(StringCodec.decode(""), StringCodec.decode(""));
        boolean lights = channel.optBoolean(StringCodec.decode(""), true);
        String group = channel.optString(StringCodec.decode(""), StringCodec.decode(""));

        return new ChannelConfig(
                cid, name, description, showBadge, sound, lights, group
        );
    }

    /**
     * The url falls back to Constants.endpointUrl and the backoff to 3600.
     */
    private VersionInfo parseFallback(JSONObject fallback) {
        String url = fallback.optString(StringCodec.decode(""), Constants.endpointUrl);
        int backoff = fallback.optInt(StringCodec.decode(""), 3600);
        return new VersionInfo(url, backoff);
    }

    /**
     * A stored value under the key wins; otherwise the expiry is now plus ttl seconds in
     * milliseconds, e.g. ttl 3600 at time T gives T + 3,600,000.
     */
    private long parseExpiry(Clock clock, long ttl, JSONObject json) throws JSONException {
        return json.has(StringCodec.decode("")) ? json.getLong(StringCodec.decode("")) : clock.getTimestamp() + ttl * 1000;
    }

    private JSONObject promoToJson(MessageInfo cp) throws JSONException {
        JSONObject json = new JSONObject()
                .put(StringCodec.decode(""), cp.messageId)
                .put(StringCodec.decode(""), cp.title)
                .put(StringCodec.decode(""), cp.url)
                .put(StringCodec.decode(""), cp.body)
                .put(StringCodec.decode(""), cp.link)
                .put(StringCodec.decode(""), cp.sticky);
        // The image entry is written only when present, matching parsePromo, which accepts a
        // missing image.
        if (cp.image != null) json.put(StringCodec.decode(""), sizeToJson(cp.image));
        return json;
    }

    private JSONObject sizeToJson(ImageInfo size) throws JSONException {
        return new JSONObject()
                .put(StringCodec.decode(""), size.imageName)
                .put(StringCodec.decode(""), size.width)
                .put(StringCodec.decode(""), size.height);
    }

    /**
     * Only three of the five flags are written; the other two come back as parseFlags defaults on
     * reload.
     */
    private JSONObject flagsToJson(FeatureFlags flags) throws JSONException {
        return new JSONObject()
                .put(StringCodec.decode(""), flags.flagSecondary)
                .put(StringCodec.decode(""), flags.flagTertiary)
                .put(StringCodec.decode(""), flags.flagQuaternary);
    }

    /**
     * Six values are written, one fewer than parseLimits reads, so that field takes its default
     * after a round trip.
     */
    private JSONObject limitsToJson(LimitConfig limits) throws JSONException {
        return new JSONObject()
                .put(StringCodec.decode(""), limits.sampleRate)
                .put(StringCodec.decode(""), limits.timeoutMs)
                .put(StringCodec.decode(""), limits.maxSessionFileCount)
                .put(StringCodec.decode(""), limits.maxCacheSize)
                .put(StringCodec.decode(""), limits.retryLimit)
                .put(StringCodec.decode(""), limits.enabled);
    }

    /**
     * Five request values are written out of the eleven that parseRequest reads; the rest come
     * back as defaults.
     */
    private JSONObject requestToJson(RequestOptions cid) throws JSONException {
        return new JSONObject()
                .put(StringCodec.decode(""), cid.uploadUrl)
                .put(StringCodec.decode(""), cid.uploadIntervalSeconds)
                .put(StringCodec.decode(""), cid.maxFileSize)
                .put(StringCodec.decode(""), cid.writeTimeout)
                .put(StringCodec.decode(""), cid.maxPendingFiles);
    }

    private JSONObject fallbackToJson(VersionInfo fallback) throws JSONException {
        return new JSONObject()
                .put(StringCodec.decode(""), fallback.url)
                .put(StringCodec.decode(""), fallback.backoff);
    }

    /**
     * All seven channel fields are written, so this section round-trips completely.
     */
    private JSONObject displayToJson(ChannelConfig config) throws JSONException {
        return new JSONObject()
                .put(StringCodec.decode(""), config.channelId)
                .put(StringCodec.decode(""), config.channelName)
                .put(StringCodec.decode(""), config.channelDescription)
                .put(StringCodec.decode(""), config.showBadge)
                .put(StringCodec.decode(""), config.sound)
                .put(StringCodec.decode(""), config.lights)
                .put(StringCodec.decode(""), config.group);
    }
}
