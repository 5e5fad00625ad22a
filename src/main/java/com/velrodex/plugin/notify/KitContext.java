package com.velrodex.plugin.notify;

import android.content.Context;
import android.content.ContextWrapper;

import java.io.File;

/**
 * The context that one kit sees: the app's context, with the kit's own files dir under its path.
 */
class KitContext extends ContextWrapper {
    private final String identifier;
    private final String path;

    KitContext(Context base, String identifier, String path) {
        super(base);
        this.identifier = identifier;
        this.path = path;
    }

    @Override
    public File getFilesDir() {
        File dir = new File(super.getFilesDir(), path);
        if (!dir.exists() && !dir.mkdirs()) {
            PluginKit.getLogger().warn(PluginKit.TAG, identifier + ' ' + dir);
        }
        return dir;
    }
}
