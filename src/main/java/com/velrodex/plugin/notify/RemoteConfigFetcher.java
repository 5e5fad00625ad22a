package com.velrodex.plugin.notify;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fetches configuration JSON from the remote endpoint.
 */
class RemoteConfigFetcher extends AbstractKitRequest implements AppInfoSerializer {
    static final String keyToken = StringCodec.decode("");
    static final String keyAccount = StringCodec.decode("");
    static final String keyExtra = StringCodec.decode("");
    static final String keyRetryCount = StringCodec.decode("");
    static final String keyOptional = StringCodec.decode("");

    static final String keyHeaderA = StringCodec.decode("");
    static final String keyHeaderB = StringCodec.decode("");
    static final String keyHeaderC = StringCodec.decode("");
    static final String keyHeaderD = StringCodec.decode("");

    /**
     * Constructs a config fetcher with a default cache policy.
     */
    public RemoteConfigFetcher(Kit kit, String apiKey, String endpoint, RequestFactory callback) {
        this(kit, apiKey, endpoint, callback, CachePolicy.DEFAULT);
    }

    RemoteConfigFetcher(Kit kit, String apiKey, String endpoint, RequestFactory callback, CachePolicy cachePolicy) {
        super(kit, apiKey, endpoint, callback, cachePolicy);
    }

    @Override
    public JSONObject serialize(AppInfo2 settings) {
        HttpConnection httpRequest = null;
        JSONObject result = null;

        try {
            try {
                Map<String, String> queryParams = buildParams(settings);

                httpRequest = createRequestWithParams(queryParams);
                httpRequest = applyParams(httpRequest, settings);

                PluginKit.getLogger().debug(StringCodec.decode(""), StringCodec.decode("") + getUrl());
                PluginKit.getLogger().debug(StringCodec.decode(""), StringCodec.decode("") + queryParams);

                result = parseResponse(httpRequest);
            } catch (HttpConnection.RequestException e) {
                PluginKit.getLogger().e(StringCodec.decode(""), StringCodec.decode(""), e);
            }
        } finally {
            if (httpRequest != null)
                PluginKit.getLogger().debug(StringCodec.decode(""), StringCodec.decode("") + httpRequest.getHeader(StringCodec.decode("")));
        }

        return result;
    }

    JSONObject parseResponse(HttpConnection httpRequest) {
        int statusCode = httpRequest.getResponseCode();
        PluginKit.getLogger().debug(StringCodec.decode(""), StringCodec.decode("") + statusCode);

        JSONObject jsonData = null;
        if (isSuccessCode(statusCode)) {
            jsonData = parseJsonBody(httpRequest.getResponseBody());
        } else {
            PluginKit.getLogger().v(StringCodec.decode(""), StringCodec.decode("") + getUrl());
        }

        return jsonData;
    }

    private JSONObject parseJsonBody(String body) {
        JSONObject result = null;
        try {
            result = new JSONObject(body);
        } catch (Exception e) {
            PluginKit.getLogger().warn(StringCodec.decode(""), StringCodec.decode("") + getUrl(), e);
            PluginKit.getLogger().debug(StringCodec.decode(""), StringCodec.decode("") + body);
        }
        return result;
    }

    private Map<String, String> buildParams(AppInfo2 settings) {
        Map<String, String> params = new HashMap<>();
        params.put(keyToken, settings.region);
        params.put(keyAccount, settings.locale);
        params.put(keyRetryCount, Integer.toString(settings.appIconResId));

        if (settings.userAgentString != null)
            params.put(keyOptional, settings.userAgentString);

        String ver = settings.osVersion;
        if (!IoUtils.isEmpty(ver))
            params.put(keyExtra, ver);

        return params;
    }

    private HttpConnection applyParams(HttpConnection conn, AppInfo2 settings) {
        setHeaderIfPresent(conn, StringCodec.decode(""), settings.deviceId);
        setHeaderIfPresent(conn, StringCodec.decode(""), StringCodec.decode(""));
        setHeaderIfPresent(conn, StringCodec.decode(""), kit.getVersion());
        setHeaderIfPresent(conn, StringCodec.decode(""), StringCodec.decode(""));

        setHeaderIfPresent(conn, keyHeaderA, settings.appVersion);
        setHeaderIfPresent(conn, keyHeaderB, settings.packageName);
        setHeaderIfPresent(conn, keyHeaderC, settings.installer);
        setHeaderIfPresent(conn, keyHeaderD, settings.sdkVersion);

        return conn;
    }

    private void setHeaderIfPresent(HttpConnection conn, String k, String v) {
        if (v != null)
            conn.setHeader(k, v);
    }

    boolean isSuccessCode(int code) {
        return code == 200 || code == 201 || code == 202 || code == 203;
    }
}
