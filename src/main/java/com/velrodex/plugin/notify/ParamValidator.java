package com.velrodex.plugin.notify;

import java.util.Locale;
import java.util.Map;

/**
 * Checks the validity of parameters passed to an event dispatch.
 */
class ParamValidator {

	final int maxEntries;

	final int maxLength;

	boolean throwOnError;

	/**
	 * Constructs a new ParamValidator. If maxLength is exceeded (for Keys or
	 * Values), it will be truncated. If maxEntries is exceeded then the entry
	 * is not added to the map.
	 * 
	 * @param maxEntries
	 *            the maximum number of entries in the Map
	 * @param maxLength
	 *            the maximum length allowed for any Key or Value.
	 * @param throwOnError
	 *            whether problems are thrown instead of logged
	 */
	public ParamValidator(int maxEntries, int maxLength, boolean throwOnError) {
		this.maxEntries = maxEntries;
		this.maxLength = maxLength;
		this.throwOnError = throwOnError;
	}

	/**
	 * Truncate the given String to the max length. Reports an error if
	 * truncation is necessary.
	 * 
	 */
	public String truncate(String str) {
		if (str.length() > maxLength) {
			String format = StringDecoder.decodeString(""); //$NON-NLS-1$
			String message = String.format(Locale.US, format, maxLength);
			report(new IllegalArgumentException(message));
			return str.substring(0, maxLength);
		}
		return str;
	}

	/**
	 * @return true if obj is null. In addition, reports an error.
	 */
	public boolean isNull(Object object, String keyName) {
		if (object == null) {
			report(new NullPointerException(keyName + StringDecoder.decodeString("")));
			return true;
		}
		return false;
	}

	/**
	 * @return true if the map is at capacity. In addition, reports an error.
	 */
	public boolean isMapFull(Map<String, Object> map, String key) {
		if (map.size() >= maxEntries) {
			if (!map.containsKey(key)) {
				String format = StringDecoder.decodeString(""); //$NON-NLS-1$
				String message = String.format(Locale.US, format, maxEntries);
				report(new IllegalArgumentException(message));
				return true;
			}
		}
		return false;
	}

	private void report(RuntimeException e) {
		if (throwOnError) {
			throw (e);
		}
		PluginKit.getLogger().error(StringDecoder.decodeString(""), //$NON-NLS-1$
				StringDecoder.decodeString(""), e); //$NON-NLS-1$
	}

}
