package com.velrodex.plugin.notify;

import android.content.SharedPreferences;

public abstract interface PrefsStore {
	public abstract SharedPreferences getPreferences();

	public abstract SharedPreferences.Editor edit();

	public abstract boolean commitEditor(SharedPreferences.Editor editor);
}
