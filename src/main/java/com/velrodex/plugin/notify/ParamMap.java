package com.velrodex.plugin.notify;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Stores a map of String keys to values to dispatch as attributes of an
 * event.
 */
class ParamMap {

	final Map<String, Object> params = new ConcurrentHashMap<String, Object>();

	final ParamValidator validator;

	public ParamMap(ParamValidator validator) {
		this.validator = validator;
	}

	void put(String key, String value) {
		if (validator.isNull(key, StringDecoder.decodeString(""))) { //$NON-NLS-1$
			return;
		}

		if (validator.isNull(value, StringDecoder.decodeString(""))) { //$NON-NLS-1$
			return;
		}

		key = validator.truncate(key);
		value = validator.truncate(value);
		putValue(key, value);
	}

	void putNumber(String key, Number value) {
		if (validator.isNull(key, StringDecoder.decodeString(""))) { //$NON-NLS-1$
			return;
		}

		if (validator.isNull(value, StringDecoder.decodeString(""))) { //$NON-NLS-1$
			return;
		}

		key = validator.truncate(key);
		putValue(key, value);
	}

	void putValue(String key, Object value) {
		if (validator.isMapFull(params, key)) {
			return;
		}

		params.put(key, value);
	}

	/**
	 * A String representation of the map in JSON format.
	 */
	@Override
	public String toString() {
		return new JSONObject(params).toString();
	}

}
