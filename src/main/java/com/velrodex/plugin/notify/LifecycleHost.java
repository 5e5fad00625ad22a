package com.velrodex.plugin.notify;

// An owner that moves its own LifecycleRegistry.
public interface LifecycleHost extends LifecycleOwner {
    LifecycleRegistry getDispatcher();
}
