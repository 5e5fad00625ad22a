package com.velrodex.plugin.notify;

public abstract interface Codec<T> {
	public abstract String encode(T value);

	public abstract T decode(String encoded);
}
