package com.velrodex.plugin.notify;

import java.util.Map;

/**
 * Builds the HTTP requests of the kits.
 */
public interface RequestFactory {
    HttpConnection buildRequest(CachePolicy cachePolicy, String url, Map<String, String> query);
}
