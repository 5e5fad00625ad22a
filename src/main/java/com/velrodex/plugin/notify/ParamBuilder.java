package com.velrodex.plugin.notify;

import java.util.Map;

public abstract class ParamBuilder<T extends ParamBuilder> {

	public static final int MAX_VALUE_LENGTH = 100;

	public static final int MAX_KEYS = 20;

	final ParamValidator validator;

	final ParamMap params;

	public ParamBuilder() {

		validator = new ParamValidator(MAX_KEYS, MAX_VALUE_LENGTH, PluginKit.isDebuggable());

		params = new ParamMap(validator);
	}

	Map<String, Object> getParams() {
		return params.params;
	}

	@SuppressWarnings("unchecked")
	public T withString(String key, String value) {
		params.put(key, value);
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	public T withNumber(String key, Number value) {
		params.putNumber(key, value);
		return (T) this;
	}

}
