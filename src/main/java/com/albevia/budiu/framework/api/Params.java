package com.albevia.budiu.framework.api;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * An API key and its query parameters, kept in the order they were put.
 */
public class Params {

	private String mAPIKey;

	private final Map<String, String> mParams = new LinkedHashMap<String, String>();

	public Params setAPIKey(String key) {
		mAPIKey = key;
		return this;
	}

	public String getAPIKey() {
		return mAPIKey;
	}

	public Params put(String key, String value) {
		// A null value is kept as an empty string, so the sort string and the query both show "k="
		// and encoding never gets a null.
		mParams.put(key, value == null ? "" : value);
		return this;
	}

	public String get(String key) {
		return mParams.get(key);
	}

	/** The parameters as "k=v&k=v", keys in ascending order: the string that _sign covers. */
	public String getParamSortString() {
		StringBuilder sb = new StringBuilder();
		// The TreeMap copy orders keys by String.compareTo, so case matters ("B" comes before
		// "a"). Values are not encoded here, unlike in the query string.
		for (Map.Entry<String, String> e : new TreeMap<String, String>(mParams).entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		return sb.toString();
	}

	/** The url followed by the URL-encoded parameters, in the order they were put. */
	public String getUrlWithQueryString(String url) {
		if (url == null || mParams.isEmpty()) {
			return url;
		}
		StringBuilder sb = new StringBuilder(url);
		// An url that already has a query gets the parameters added with '&' rather than a second
		// '?'.
		sb.append(url.contains("?") ? '&' : '?');
		boolean first = true;
		for (Map.Entry<String, String> e : mParams.entrySet()) {
			if (!first) {
				sb.append('&');
			}
			first = false;
			sb.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
		}
		return sb.toString();
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
