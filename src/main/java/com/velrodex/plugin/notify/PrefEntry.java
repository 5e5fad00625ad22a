package com.velrodex.plugin.notify;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

public class PrefEntry<T> implements Store<T> {
	private final PrefsStore store;
	private final Codec<T> codec;
	private final String key;

	public PrefEntry(PrefsStore prefsStore, Codec<T> codec, String key) {
		this.store = prefsStore;
		this.codec = codec;
		this.key = key;
	}

	@Override
	@SuppressLint({ "CommitPrefEdits" })
	public void set(T value) {
		this.store.commitEditor(this.store.edit().putString(this.key,
				this.codec.encode(value)));
	}

	@Override
	public T get() {
		SharedPreferences prefs = this.store.getPreferences();
		return this.codec.decode(prefs.getString(this.key, null));
	}

	@Override
	@SuppressLint({ "CommitPrefEdits" })
	public void clear() {
		this.store.edit().remove(this.key).commit();
	}
}
