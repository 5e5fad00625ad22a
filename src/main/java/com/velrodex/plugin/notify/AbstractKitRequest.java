/*
 * Base for HTTP requests sent on behalf of a Kit. The constructor validates the target URL and
 * rewrites it once. Subclasses then call createRequest or createRequestWithParams to get a
 * connection from the injected RequestFactory. Each connection is built with the stored method
 * value and the rewritten URL, with caching off and a ten-second connect timeout. It also carries
 * two fixed headers, one of which holds a constant prefix followed by the kit's version.
 */
package com.velrodex.plugin.notify;

import java.util.Collections;
import java.util.Map;
import java.util.regex.Pattern;

public abstract class AbstractKitRequest {
    /**
     * Connect timeout in milliseconds (10000 = 10 s) applied to every connection built here.
     */
    public static final int TIMEOUT_MS = 10000;

    public static final String HEADER_KIT_ID = StringDecoder.decodeString("");

    public static final String HEADER_REQUEST_ID = StringDecoder.decodeString("");

    public static final String HEADER_CLIENT = StringDecoder.decodeString("");

    public static final String HEADER_DEVICE = StringDecoder.decodeString("");

    public static final String HEADER_APP = StringDecoder.decodeString("");

    public static final String HEADER_KIT_VERSION = StringDecoder.decodeString("");

    public static final String HEADER_OS = StringDecoder.decodeString("");

    public static final String KIT_VERSION_PREFIX = StringDecoder.decodeString("");

    public static final String HEADER_PLATFORM = StringDecoder.decodeString("");

    public static final String REQUEST_ID_VALUE = StringDecoder.decodeString("");

    public static final String HEADER_SDK = StringDecoder.decodeString("");
    /**
     * Flag 2 is Pattern.CASE_INSENSITIVE, so the match ignores letter case.
     */
    private static final Pattern URL_PATTERN = Pattern.compile(StringDecoder.decodeString(""), 2);
    protected final Kit kit;
    private final String urlReplacement;
    private final String url;
    private final RequestFactory requestFactory;
    private final CachePolicy httpMethod;

    /**
     * A null url or requestFactory fails fast with IllegalArgumentException. kit, urlReplacement
     * and httpMethod are stored unchecked.
     */
    public AbstractKitRequest(Kit kit, String urlReplacement, String url, RequestFactory requestFactory, CachePolicy httpMethod) {
        if (url == null) {
            throw new IllegalArgumentException(StringDecoder.decodeString(""));
        }
        if (requestFactory == null) {
            throw new IllegalArgumentException(StringDecoder.decodeString(""));
        }
        this.kit = kit;
        this.urlReplacement = urlReplacement;
        // Must come after the urlReplacement assignment because buildUrl reads that field; in the
        // other order the rewrite would never happen.
        this.url = buildUrl(url);
        this.requestFactory = requestFactory;
        this.httpMethod = httpMethod;
    }

    protected String getUrl() {
        return this.url;
    }

    protected HttpConnection createRequest() {
        return createRequestWithParams(Collections.emptyMap());
    }

    /**
     * Builds a fresh connection per call, passing params to the factory together with method and
     * URL. kit must be non-null here because its version goes into a header.
     */
    protected HttpConnection createRequestWithParams(Map<String, String> params) {
        return this.requestFactory.buildRequest(this.httpMethod, getUrl(), params).useCaches(false).connectTimeout(TIMEOUT_MS).header(HEADER_KIT_VERSION, KIT_VERSION_PREFIX + this.kit.getVersion()).header(HEADER_REQUEST_ID, REQUEST_ID_VALUE);
    }

    // Replaces the first pattern match in the url when a replacement is set.
    private String buildUrl(String url) {
        String str = url;
        // A null or empty replacement returns the url unchanged. Otherwise only the first match is
        // replaced and later matches stay as they are.
        if (!IoUtils.isNullOrEmpty(this.urlReplacement)) {
            str = URL_PATTERN.matcher(url).replaceFirst(this.urlReplacement);
        }
        return str;
    }
}
