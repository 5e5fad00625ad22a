package com.velrodex.plugin.notify;

import org.json.JSONObject;

public abstract interface JsonStorage {
	public abstract void save(long timestamp, JSONObject json);

	public abstract JSONObject load();
}
