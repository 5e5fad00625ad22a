package com.velrodex.plugin.notify;

/**
 * Selects the HTTP method of a request built by a {@link RequestFactory}.
 * A DEFAULT request that is given a multipart body is sent as POST by
 * {@link java.net.HttpURLConnection}, which turns a GET with output into a POST.
 */
public enum CachePolicy {
    DEFAULT,
    UPLOAD,
    NONE
}
