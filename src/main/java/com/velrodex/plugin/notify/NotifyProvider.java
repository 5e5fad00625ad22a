package com.velrodex.plugin.notify;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class NotifyProvider extends ContentProvider {

	private static final String TAG = StringDecoder.decodeString(""); //$NON-NLS-1$

	interface Gate {
		boolean check(Context applicationContext);
	}

	@Override
	public boolean onCreate() {
		Context applicationContext = getContext();

		if (isAllowed(applicationContext, new ResourceChannelReader(), new MetaDataGate())) {
			try {
				PluginKit.initWith(applicationContext, new CrashReporter2());

				PluginKit.getLogger().warn(TAG, StringDecoder.decodeString(""));
			} catch (IllegalStateException exc) {
				PluginKit.getLogger().warn(TAG, StringDecoder.decodeString(""));
				return false;
			}
		}

		return true;

	}

	boolean isAllowed(Context applicationContext, ResourceChannelReader checker, Gate metaDataGate) {
		if (checker.isChannelDisabled(applicationContext)) {
			return metaDataGate.check(applicationContext);
		} else {
			return checker.isFlagEnabled(applicationContext);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

}
