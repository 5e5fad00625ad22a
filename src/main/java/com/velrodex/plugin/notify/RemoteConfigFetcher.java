/*
 * Requests remote configuration through AbstractKitRequest. fetch builds query parameters from
 * AppInfo2, creates the request, adds headers, and parses the body as JSON only for status codes
 * 200 to 203. A request exception, any other status or an unparsable body each yields null, which
 * ConfigManager treats as no fresh config. The key constants are decoded once, when the class
 * loads.
 */
package com.velrodex.plugin.notify;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fetches configuration JSON from the remote endpoint.
 */
class RemoteConfigFetcher extends AbstractKitRequest implements AppInfoSerializer {
    static final String keyVersionCode = StringCodec.decode("");
    static final String keyVersionName = StringCodec.decode("");
    static final String keyHostAddress = StringCodec.decode("");
    static final String keyInstallSource = StringCodec.decode("");
    static final String keyDeviceModel = StringCodec.decode("");

    static final String keyHeaderAppVersion = StringCodec.decode("");
    static final String keyHeaderPackageName = StringCodec.decode("");
    static final String keyHeaderInstaller = StringCodec.decode("");
    static final String keyHeaderSdkVersion = StringCodec.decode("");

    /**
     * Constructs a config fetcher with a default cache policy.
     */
    public RemoteConfigFetcher(Kit kit, String urlOverride, String endpoint, RequestFactory requestFactory) {
        // Delegates with CachePolicy.DEFAULT.
        this(kit, urlOverride, endpoint, requestFactory, CachePolicy.DEFAULT);
    }

    RemoteConfigFetcher(Kit kit, String urlOverride, String endpoint, RequestFactory requestFactory, CachePolicy cachePolicy) {
        super(kit, urlOverride, endpoint, requestFactory, cachePolicy);
    }

    @Override
    public JSONObject fetch(AppInfo2 appInfo) {
        // Declared outside the try so the finally block can log a response header even after a
        // RequestException.
        HttpConnection httpRequest = null;
        JSONObject result = null;

        try {
            try {
                Map<String, String> queryParams = buildParams(appInfo);

                httpRequest = createRequestWithParams(queryParams);
                httpRequest = applyHeaders(httpRequest, appInfo);

                PluginKit.getLogger().debug(StringCodec.decode(""), StringCodec.decode("") + getUrl());
                PluginKit.getLogger().debug(StringCodec.decode(""), StringCodec.decode("") + queryParams);

                result = parseResponse(httpRequest);
            } catch (HttpConnection.RequestException e) {
                PluginKit.getLogger().e(StringCodec.decode(""), StringCodec.decode(""), e);
            }
        } finally {
            // Still null if createRequestWithParams threw before assigning it.
            if (httpRequest != null)
                PluginKit.getLogger().debug(StringCodec.decode(""), StringCodec.decode("") + httpRequest.getHeader(StringCodec.decode("")));
        }

        return result;
    }

    JSONObject parseResponse(HttpConnection httpRequest) {
        int statusCode = httpRequest.getResponseCode();
        PluginKit.getLogger().debug(StringCodec.decode(""), StringCodec.decode("") + statusCode);

        JSONObject jsonData = null;
        // Only 200, 201, 202 and 203 count as success; any other code, such as 204 or a redirect,
        // is logged and gives null.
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
            // A body that is not a JSON object throws; the catch logs the URL and raw body and
            // leaves the result null.
            result = new JSONObject(body);
        } catch (Exception e) {
            PluginKit.getLogger().warn(StringCodec.decode(""), StringCodec.decode("") + getUrl(), e);
            PluginKit.getLogger().debug(StringCodec.decode(""), StringCodec.decode("") + body);
        }
        return result;
    }

    private Map<String, String> buildParams(AppInfo2 appInfo) {
        Map<String, String> params = new HashMap<>();
        // versionCode and versionName go in even if null, since HashMap accepts null values,
        // whereas deviceModel and hostAddress are added only when present.
        params.put(keyVersionCode, appInfo.versionCode);
        params.put(keyVersionName, appInfo.versionName);
        // installSourceId is sent as a decimal string, e.g. 3 becomes "3".
        params.put(keyInstallSource, Integer.toString(appInfo.installSourceId));

        if (appInfo.deviceModel != null)
            params.put(keyDeviceModel, appInfo.deviceModel);

        String hostAddress = appInfo.hostAddress;
        if (!IoUtils.isEmpty(hostAddress))
            params.put(keyHostAddress, hostAddress);

        return params;
    }

    private HttpConnection applyHeaders(HttpConnection conn, AppInfo2 appInfo) {
        // The first four headers carry fixed or kit-level values, and the next four come from
        // AppInfo2; any null value is skipped by setHeaderIfPresent.
        setHeaderIfPresent(conn, StringCodec.decode(""), appInfo.channel);
        setHeaderIfPresent(conn, StringCodec.decode(""), StringCodec.decode(""));
        setHeaderIfPresent(conn, StringCodec.decode(""), kit.getVersion());
        setHeaderIfPresent(conn, StringCodec.decode(""), StringCodec.decode(""));

        setHeaderIfPresent(conn, keyHeaderAppVersion, appInfo.appVersion);
        setHeaderIfPresent(conn, keyHeaderPackageName, appInfo.packageName);
        setHeaderIfPresent(conn, keyHeaderInstaller, appInfo.installer);
        setHeaderIfPresent(conn, keyHeaderSdkVersion, appInfo.sdkVersion);

        return conn;
    }

    private void setHeaderIfPresent(HttpConnection conn, String name, String value) {
        if (value != null)
            conn.setHeader(name, value);
    }

    /**
     * Same range as parseResponse applies: exactly these four codes, nothing else in the 2xx
     * range.
     */
    boolean isSuccessCode(int code) {
        return code == 200 || code == 201 || code == 202 || code == 203;
    }
}
