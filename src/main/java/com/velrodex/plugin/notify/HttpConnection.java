package com.velrodex.plugin.notify;

import com.github.kevinsawicki.http.HttpRequest;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

/**
 * One HTTP request: a thin wrapper that hands every call on to {@link HttpRequest}.
 */
public class HttpConnection {
    private final HttpRequest request;

    public HttpConnection(HttpRequest request) {
        this.request = request;
    }

    public HttpConnection useCaches(boolean useCaches) {
        try {
            request.useCaches(useCaches);
        } catch (HttpRequest.HttpRequestException e) {
            throw new RequestException(e);
        }
        return this;
    }

    public HttpConnection connectTimeout(int timeout) {
        try {
            request.connectTimeout(timeout);
        } catch (HttpRequest.HttpRequestException e) {
            throw new RequestException(e);
        }
        return this;
    }

    public HttpConnection header(String name, String value) {
        try {
            request.header(name, value);
        } catch (HttpRequest.HttpRequestException e) {
            throw new RequestException(e);
        }
        return this;
    }

    public HttpConnection setHeader(String name, String value) {
        return header(name, value);
    }

    public HttpConnection headerFrom(Map.Entry<String, String> entry) {
        try {
            request.header(entry);
        } catch (HttpRequest.HttpRequestException e) {
            throw new RequestException(e);
        }
        return this;
    }

    public HttpConnection part(String name, String value) {
        try {
            request.part(name, value);
        } catch (HttpRequest.HttpRequestException e) {
            throw new RequestException(e);
        }
        return this;
    }

    public HttpConnection addParam(String name, String value) {
        return part(name, value);
    }

    public HttpConnection numberPart(String name, Number value) {
        try {
            request.part(name, value);
        } catch (HttpRequest.HttpRequestException e) {
            throw new RequestException(e);
        }
        return this;
    }

    public HttpConnection streamPart(String name, String contentType, String fileName, InputStream stream) {
        try {
            request.part(name, fileName, contentType, stream);
        } catch (HttpRequest.HttpRequestException e) {
            throw new RequestException(e);
        }
        return this;
    }

    public HttpConnection filePart(String name, String fileName, String contentType, File file) {
        try {
            request.part(name, fileName, contentType, file);
        } catch (HttpRequest.HttpRequestException e) {
            throw new RequestException(e);
        }
        return this;
    }

    public HttpConnection addFile(String name, String fileName, String contentType, File file) {
        return filePart(name, fileName, contentType, file);
    }

    /** Sends the request (if not yet sent) and returns the response status code. */
    public int code() {
        try {
            return request.code();
        } catch (HttpRequest.HttpRequestException e) {
            throw new RequestException(e);
        }
    }

    public int send() {
        return code();
    }

    public int getResponseCode() {
        return code();
    }

    public String body() {
        try {
            return request.body();
        } catch (HttpRequest.HttpRequestException e) {
            throw new RequestException(e);
        }
    }

    public String getResponseBody() {
        return body();
    }

    /** Returns the named response header. */
    public String header(String name) {
        try {
            return request.header(name);
        } catch (HttpRequest.HttpRequestException e) {
            throw new RequestException(e);
        }
    }

    public String responseHeader(String name) {
        return header(name);
    }

    public String getHeader(String name) {
        return header(name);
    }

    public String method() {
        return request.method();
    }

    /** A failure of the underlying request (connection or I/O). */
    public static class RequestException extends RuntimeException {
        public RequestException(HttpRequest.HttpRequestException cause) {
            super(cause.getMessage(), cause.getCause());
        }
    }
}
