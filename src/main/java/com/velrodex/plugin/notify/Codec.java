package com.velrodex.plugin.notify;

public abstract interface Codec<T> {
	public abstract String encode(T paramT);

	public abstract T decode(String paramString);
}
