package com.velrodex.plugin.notify;

/**
 * Classifies an HTTP status code: 0 for success (2xx), else the status class (3, 4, 5, ...).
 */
public final class HttpStatus {
    private HttpStatus() {
    }

    public static int classify(int code) {
        if (code >= 200 && code <= 299) {
            return 0;
        }
        return code <= 0 ? 1 : code / 100;
    }

    public static int parse(int code) {
        return classify(code);
    }

    public static int toResult(int code) {
        return classify(code);
    }
}
