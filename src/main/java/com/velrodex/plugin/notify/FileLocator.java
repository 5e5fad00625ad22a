package com.velrodex.plugin.notify;

import java.io.File;

public abstract interface FileLocator {
	public abstract File getCacheDir();

	public abstract File getExternalCacheDir();

	public abstract File getFilesDir();

	public abstract File getExternalFilesDir();
}
