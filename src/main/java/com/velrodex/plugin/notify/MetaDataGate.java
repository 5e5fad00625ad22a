package com.velrodex.plugin.notify;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

class MetaDataGate implements NotifyProvider.Gate {

	@Override
	public boolean check(Context applicationContext) {
		try {
			String packageName = applicationContext.getPackageName();
			PackageManager packageManager = applicationContext.getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			Bundle metaData = applicationInfo.metaData;
			return metaData == null || metaData.getBoolean(StringDecoder.decodeString(""), true); //$NON-NLS-1$
		} catch (PackageManager.NameNotFoundException exc) {
			return true;
		}
	}

}
