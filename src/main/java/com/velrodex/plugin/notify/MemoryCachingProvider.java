/*
 * Keeps the cached value in one field and ignores the Context, so a single value serves every
 * context for the life of the provider.
 */
package com.velrodex.plugin.notify;

import android.content.Context;

public class MemoryCachingProvider<T>
        extends CachingProvider<T> {
    /**
     * Not volatile; it is reached only through CachingProvider's synchronized get and clear.
     */
    private T value;

    public MemoryCachingProvider() {
        this(null);
    }

    public MemoryCachingProvider(ContextProvider<T> delegate) {
        super(delegate);
    }

    @Override
    protected void clearValue(Context context) {
        this.value = null;
    }

    @Override
    protected T loadValue(Context context) {
        return this.value;
    }

    @Override
    protected void storeValue(Context context, T value) {
        this.value = value;
    }
}
