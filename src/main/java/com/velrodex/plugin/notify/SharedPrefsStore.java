package com.velrodex.plugin.notify;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class SharedPrefsStore implements PrefsStore {
	private final Context context;
	private final String prefsName;
	private final SharedPreferences prefs;

	public SharedPrefsStore(Context context, String prefsName) {
		if (context == null) {
			throw new IllegalStateException(
					StringDecoder
							.decodeString(""));
		}
		this.context = context;
		this.prefsName = prefsName;
		this.prefs = this.context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE);
	}

	@Deprecated
	public SharedPrefsStore(Kit kit) {
		this(kit.getContext(), kit.getClass().getName());
	}

	@Override
	public SharedPreferences getPreferences() {
		return prefs;
	}

	@Override
	public SharedPreferences.Editor edit() {
		return prefs.edit();
	}

	@Override
	@TargetApi(9)
	public boolean commitEditor(SharedPreferences.Editor editor) {
		if (Build.VERSION.SDK_INT >= 9) {
			editor.apply();
			return true;
		}
		return editor.commit();
	}
}
