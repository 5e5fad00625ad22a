package com.velrodex.plugin.notify;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.TreeMap;

public final class UrlUtils {
	public static final String charset = StringDecoder.decodeString("");

	private UrlUtils() {
	}

	public static TreeMap<String, String> parseRawQuery(URI uri, boolean decode) {
		return parseQuery(uri.getRawQuery(), decode);
	}

	public static TreeMap<String, String> parseQuery(String query, boolean decode) {
		TreeMap<String, String> params = new TreeMap<String, String>();

		if (query == null)
			return params;

		String[] queryParams = query.split(StringDecoder
				.decodeString(""));
		for (String param : queryParams) {
			String[] pair = param
					.split(StringDecoder.decodeString(""));
			if (pair.length == 2)
				if (decode)
					params.put(decode(pair[0]), decode(pair[1]));
				else
					params.put(pair[0], pair[1]);
			else if (!TextUtils.isEmpty(pair[0])) {
				if (decode)
					params.put(decode(pair[0]), "");
				else {
					params.put(pair[0], "");
				}
			}
		}

		return params;
	}

	public static String encode(String text) {
		if (text == null)
			return "";
		try {
			return URLEncoder.encode(text, charset);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	public static String decode(String text) {
		if (text == null)
			return "";
		try {
			return URLDecoder.decode(text, charset);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	// URL-encodes the text, then replaces '*' and '+' and turns "%7E" back into '~'.
	public static String normalizeEncoded(String text) {
		if (text == null) {
			return "";
		}

		StringBuilder encoded = new StringBuilder();
		text = encode(text);

		for (int index = 0; index < text.length(); index++) {
			char c = text.charAt(index);
			if (c == '*') {
				encoded.append(StringDecoder.decodeString(""));
			} else if (c == '+') {
				encoded.append(StringDecoder.decodeString(""));
			} else if ((c == '%') && (index + 2 < text.length())
					&& (text.charAt(index + 1) == '7')
					&& (text.charAt(index + 2) == 'E')) {
				encoded.append('~');
				index += 2;
			} else {
				encoded.append(c);
			}
		}

		return encoded.toString();
	}
}
