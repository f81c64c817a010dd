package com.albevia.budiu.framework.downloads;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * File extensions and their MIME types, for the files the app downloads.
 */
public final class MimeUtils {

	private static final Map<String, String> extensionToMimeType = new HashMap<String, String>();

	static {
		add("apk", "application/vnd.android.package-archive");
		add("zip", "application/zip");
		add("json", "application/json");
		add("pdf", "application/pdf");
		add("bin", "application/octet-stream");
		add("txt", "text/plain");
		add("htm", "text/html");
		add("html", "text/html");
		add("xml", "text/xml");
		add("css", "text/css");
		add("js", "application/javascript");
		add("png", "image/png");
		add("jpg", "image/jpeg");
		add("jpeg", "image/jpeg");
		add("gif", "image/gif");
		add("bmp", "image/bmp");
		add("webp", "image/webp");
		add("mp3", "audio/mpeg");
		add("amr", "audio/amr");
		add("wav", "audio/x-wav");
		add("ogg", "application/ogg");
		add("mp4", "video/mp4");
		add("3gp", "video/3gpp");
	}

	private static void add(String extension, String mimeType) {
		extensionToMimeType.put(extension, mimeType);
	}

	private MimeUtils() {
	}

	/**
	 * The MIME type of a file extension given without its dot ("apk"), or null when unknown.
	 */
	public static String guessMimeTypeFromExtension(String extension) {
		if (extension == null || extension.length() == 0) {
			return null;
		}
		return extensionToMimeType.get(extension.toLowerCase(Locale.US));
	}
}
