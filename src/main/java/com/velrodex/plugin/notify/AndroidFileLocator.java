package com.velrodex.plugin.notify;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public class AndroidFileLocator implements FileLocator {
	private final Context context;
	private final String subPath;
	private final String packageDirName;

	public AndroidFileLocator(Kit kit) {
		if (kit.getContext() == null) {
			throw new IllegalStateException(
					StringDecoder
							.decodeString(""));
		}
		this.context = kit.getContext();
		this.subPath = kit.getPath();
		this.packageDirName = StringDecoder.decodeString("")
				+ this.context.getPackageName();
	}

	@Override
	public File getCacheDir() {
		return ensureDirectory(context.getCacheDir());
	}

	@Override
	public File getExternalCacheDir() {
		File result = null;
		if (isExternalStorageReady()) {
			if (Build.VERSION.SDK_INT >= 8)
				result = context.getExternalCacheDir();
			else {
				result = new File(Environment.getExternalStorageDirectory(),
						packageDirName
								+ StringDecoder.decodeString("")
								+ subPath);
			}
		}
		return ensureDirectory(result);
	}

	@Override
	public File getFilesDir() {
		return ensureDirectory(context.getFilesDir());
	}

	@Override
	@TargetApi(8)
	public File getExternalFilesDir() {
		File result = null;
		if (isExternalStorageReady()) {
			if (Build.VERSION.SDK_INT >= 8)
				result = context.getExternalFilesDir(null);
			else {
				result = new File(Environment.getExternalStorageDirectory(),
						packageDirName
								+ StringDecoder.decodeString("")
								+ subPath);
			}
		}
		return ensureDirectory(result);
	}

	File ensureDirectory(File directory) {
		if (directory != null) {
			if (!directory.exists() && !directory.mkdirs()) {
				PluginKit.getLogger().warn(
						StringDecoder.decodeString(""),
						StringDecoder.decodeString(""));
				directory = null;
			}
		} else {
			PluginKit.getLogger().debug(
					StringDecoder.decodeString(""),
					StringDecoder.decodeString(""));
		}
		return directory;
	}

	boolean isExternalStorageReady() {
		String state = Environment.getExternalStorageState();
		if (!StringDecoder.decodeString("").equals(state)) {
			PluginKit.getLogger().warn(
					StringDecoder.decodeString(""),
					StringDecoder.decodeString(""));
			return false;
		}
		return true;
	}
}
