package com.velrodex.plugin.notify;

/**
 * Thrown when a kit names a dependency that was not handed to the library.
 */
public class MissingDependencyException extends RuntimeException {

    public MissingDependencyException(String message) {
        super(message);
    }
}
