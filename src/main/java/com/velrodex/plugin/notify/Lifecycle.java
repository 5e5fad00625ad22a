package com.velrodex.plugin.notify;

// A component's lifecycle: observers added here are told of each Event that moves it between States.
public abstract class Lifecycle {
    public abstract void addObserver(Marker observer);

    public abstract void removeObserver(Marker observer);

    public abstract Lifecycle.State getCurrentState();

    public enum Event {
        ON_CREATE,
        ON_START,
        ON_RESUME,
        ON_PAUSE,
        ON_STOP,
        ON_DESTROY,
        ON_ANY
    }

    // Ordered: a later state is "greater" than an earlier one.
    public enum State {
        DESTROYED,
        INITIALIZED,
        CREATED,
        STARTED,
        RESUMED
    }
}
