package com.velrodex.plugin.notify;

import android.annotation.SuppressLint;
import android.content.Context;

class PrefsStore2 {

	static final String PREFS_NAME = StringDecoder.decodeString(""); //$NON-NLS-1$
	static final String FLAG_KEY = StringDecoder.decodeString(""); //$NON-NLS-1$

	private final PrefsStore prefs;

	public static PrefsStore2 open(Context context) {
		PrefsStore prefs = new SharedPrefsStore(context, PREFS_NAME);
		return new PrefsStore2(prefs);
	}

	PrefsStore2(PrefsStore prefs) {
		this.prefs = prefs;
	}

	@SuppressLint("CommitPrefEdits")
	public void setFlag() {
		prefs.commitEditor(prefs.edit().putBoolean(FLAG_KEY, true));
	}

	@SuppressLint("CommitPrefEdits")
	public boolean isFlagSet() {
		return prefs.getPreferences().getBoolean(FLAG_KEY, false);
	}

}
