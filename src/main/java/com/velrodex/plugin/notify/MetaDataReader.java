package com.velrodex.plugin.notify;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

class MetaDataReader implements ConfigKeySource {
    private final Context context;
    private final String packageName;
    static final String metaDataKey = Strings.decodeString("");

    public MetaDataReader(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
    }

    @Override
    public String getMetaValue() {
        PackageManager packageManager = context.getPackageManager();
        String metaValue = null;
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                metaValue = metaData.getString(metaDataKey);
            }
        } catch (Exception e) {
        }
        return metaValue;
    }
}
