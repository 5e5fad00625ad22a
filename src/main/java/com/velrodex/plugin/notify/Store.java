package com.velrodex.plugin.notify;

public abstract interface Store<T> {
	public abstract void set(T value);

	public abstract T get();

	public abstract void clear();
}
