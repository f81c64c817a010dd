package com.albevia.budiu.framework.api;

/**
 * Where the app's server is. Without a setting every address stays the production one; with the
 * system property "budiu.server" (e.g. "http://127.0.0.1:8080") the scheme and host of every
 * production address are replaced by it and the path is kept, so the API, the web pages and the
 * image hosts all resolve to that one server (the stand-in in stubs/server).
 */
public class ServerUrl {

	public static final String PROPERTY = "budiu.server";

	/** The address to use for url: url itself, or the same path on the server the setting names. */
	public static String of(String url) {
		String base = System.getProperty(PROPERTY);
		if (url == null || base == null || base.trim().length() == 0) {
			return url;
		}
		base = base.trim();
		// One trailing slash is dropped so the kept path's own leading slash is not doubled.
		if (base.endsWith("/")) {
			base = base.substring(0, base.length() - 1);
		}
		int host = url.indexOf("://");
		int path = url.indexOf('/', host < 0 ? 0 : host + 3);
		return base + (path < 0 ? "" : url.substring(path));
	}
}
