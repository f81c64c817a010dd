package com.albevia.budiu.framework.imageload;

/**
 * String helpers for the image loaders.
 */
public class StringTools {

	private StringTools() {
	}

	/**
	 * The last path segment of a URL, without its query or fragment:
	 * "http://host/a/icon640.png?v=2" gives "icon640.png". Null gives null.
	 */
	public static String getFileNameFromUrl(String url) {
		if (url == null) {
			return null;
		}
		String name = url;
		int cut = name.indexOf('#');
		if (cut >= 0) {
			name = name.substring(0, cut);
		}
		cut = name.indexOf('?');
		if (cut >= 0) {
			name = name.substring(0, cut);
		}
		return name.substring(name.lastIndexOf('/') + 1);
	}
}
