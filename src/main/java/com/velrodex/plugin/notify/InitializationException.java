/*
 * Unchecked exception for kit initialization failures, with an optional wrapped cause.
 */
package com.velrodex.plugin.notify;

public class InitializationException extends RuntimeException {

    public InitializationException(String message) {
        super(message);
    }

    public InitializationException(String message, Throwable cause) {
        super(message, cause);
    }
}
