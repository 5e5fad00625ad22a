package com.velrodex.plugin.notify;

// Marks a class as a lifecycle observer: it is told of events through GenericLifecycleObserver or its @Route methods.
public interface Marker {
}
