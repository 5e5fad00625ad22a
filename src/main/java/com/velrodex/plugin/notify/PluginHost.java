package com.velrodex.plugin.notify;

import android.content.Context;

/**
 * The side that uses {@link PluginBridge}: its context, and where the bridged events go.
 */
interface PluginHost {
    Context getContext();

    void logDebug(String message);
}
