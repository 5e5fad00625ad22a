package com.velrodex.plugin.notify;

import com.github.kevinsawicki.http.HttpRequest;

import java.util.Map;

/**
 * The {@link RequestFactory} on {@link HttpRequest}: DEFAULT is a GET carrying the query,
 * UPLOAD and NONE a POST (its body set by the caller).
 */
public class HttpRequester implements RequestFactory {
    private final KitLogger logger;

    public HttpRequester() {
        this(new DefaultLogger());
    }

    public HttpRequester(KitLogger logger) {
        this.logger = logger;
    }

    @Override
    public HttpConnection buildRequest(CachePolicy cachePolicy, String url, Map<String, String> query) {
        HttpRequest request;
        try {
            switch (cachePolicy) {
                case UPLOAD:
                case NONE:
                    request = HttpRequest.post(url, query, true);
                    break;
                case DEFAULT:
                default:
                    request = HttpRequest.get(url, query, true);
                    break;
            }
        } catch (HttpRequest.HttpRequestException e) {
            throw new HttpConnection.RequestException(e);
        }
        logger.debug(StringDecoder.decodeString(""), request.method() + StringDecoder.decodeString("") + url);
        return new HttpConnection(request);
    }
}
