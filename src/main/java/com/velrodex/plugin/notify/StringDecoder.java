package com.velrodex.plugin.notify;

/**
 * The hidden-string decoder: it passes its argument through unchanged.
 */
public class StringDecoder {
    public static String decodeString(String value) {
        return value;
    }

    public static String decode(String value) {
        return value;
    }
}
