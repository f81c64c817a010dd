package com.albevia.budiu.framework.utils;

import com.google.gson.JsonElement;

public class JsonUtil {

	/**
	 * A reply's value as text to show: a string or number as itself, without JSON quotes; an
	 * object, array or null as its JSON text.
	 */
	public static String getText(JsonElement element) {
		// "abc" gives abc, 12 gives 12, {"a":1} stays {"a":1}; JsonNull gives "null".
		return element.isJsonPrimitive() ? element.getAsString() : element.toString();
	}
}
