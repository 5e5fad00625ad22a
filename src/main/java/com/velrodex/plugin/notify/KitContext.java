package com.velrodex.plugin.notify;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;

/**
 * The context one kit works in: its files, cache and preferences live under the kit's own path.
 */
class KitContext extends ContextWrapper {

    private final String componentName;
    private final String componentPath;

    KitContext(Context base, String componentName, String componentPath) {
        super(base);
        this.componentName = componentName;
        this.componentPath = componentPath;
    }

    @Override
    public File getDatabasePath(String name) {
        File dir = new File(super.getDatabasePath(name).getParentFile(), componentPath);
        dir.mkdirs();
        return new File(dir, name);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String file, int mode, SQLiteDatabase.CursorFactory factory) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(file), factory);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String file, int mode, SQLiteDatabase.CursorFactory factory,
                                               DatabaseErrorHandler errorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(file).getPath(), factory, errorHandler);
    }

    @Override
    public File getFilesDir() {
        return new File(super.getFilesDir(), componentPath);
    }

    @Override
    public File getExternalFilesDir(String type) {
        File base = super.getExternalFilesDir(type);
        return base == null ? null : new File(base, componentPath);
    }

    @Override
    public File getCacheDir() {
        return new File(super.getCacheDir(), componentPath);
    }

    @Override
    public File getExternalCacheDir() {
        File base = super.getExternalCacheDir();
        return base == null ? null : new File(base, componentPath);
    }

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        return super.getSharedPreferences(componentName + StringDecoder.decodeString("") + name, mode);
    }
}
