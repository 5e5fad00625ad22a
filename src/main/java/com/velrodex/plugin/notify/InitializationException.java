package com.velrodex.plugin.notify;

public class InitializationException extends RuntimeException {

    public InitializationException(String str) {
        super(str);
    }

    public InitializationException(String str, Throwable cause) {
        super(str, cause);
    }
}
