/*
 * Lazy per-context cache. get returns whatever loadValue finds; otherwise it obtains a value from
 * the delegate provider, or from the factory when there is no delegate, and stores it. Subclasses
 * choose where the value lives through the three abstract hooks. get and clear are synchronized on
 * the instance, so lookups and creation for one cache do not interleave.
 */
package com.velrodex.plugin.notify;

import android.content.Context;

public abstract class CachingProvider<T>
        implements ContextProvider<T> {
    private final ContextProvider<T> delegate;

    public CachingProvider() {
        this(null);
    }

    public CachingProvider(ContextProvider<T> delegate) {
        this.delegate = delegate;
    }

    @Override
    public final synchronized T get(Context context, ContextFactory<T> factory) {
        T value = loadValue(context);
        if (value == null) {
            value = this.delegate != null ? this.delegate.get(context, factory) : factory.create(context);

            cacheValue(context, value);
        }
        return value;
    }

    @Override
    public final synchronized void clear(Context context) {
        clearValue(context);
    }

    private void cacheValue(Context context, T value) {
        // A null from the delegate or factory throws here, so null is never stored and get never
        // returns null.
        if (value == null) {
            throw new NullPointerException();
        }
        storeValue(context, value);
    }

    protected abstract void storeValue(Context context, T value);

    protected abstract void clearValue(Context context);

    protected abstract T loadValue(Context context);
}
