package com.velrodex.plugin.notify;

// Something that has a lifecycle (an activity, a fragment...).
public interface LifecycleOwner {
    Lifecycle getLifecycle();
}
