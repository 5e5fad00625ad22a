package com.velrodex.plugin.notify;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.ReflectiveGenericLifecycleObserver;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

class ObserverAdapters {
    private static Constructor<ReflectiveGenericLifecycleObserver> reflectiveConstructor;

    // An observer that takes events itself is used as it is; any other is called through its @Route methods.
    static GenericLifecycleObserver adapt(Marker observer) {
        if (observer instanceof GenericLifecycleObserver) {
            return (GenericLifecycleObserver) observer;
        }
        try {
            if (reflectiveConstructor == null) {
                Constructor<ReflectiveGenericLifecycleObserver> constructor = ReflectiveGenericLifecycleObserver.class.getDeclaredConstructor(Object.class);
                constructor.setAccessible(true);
                reflectiveConstructor = constructor;
            }
            return reflectiveConstructor.newInstance(observer);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
