package com.velrodex.plugin.notify;

import android.content.Context;

/**
 * Provider that always yields an empty string.
 *
 * @deprecated use {@link Kit#getContext()} instead.
 */
@Deprecated
public class EmptyContextProvider implements ContextFactory {
    @Override
    public Object create(Context context) {
        return getValue(context);
    }

    /**
     * Get the value.
     *
     * @return an empty string
     */
    public String getValue(Context context) {
        return "";
    }
}
