package com.albevia.budiu.framework.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as 32 lower-case hex digits: file names of cached avatars, the login password and
 * checks of cached data.
 */
public class MD5Utils {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * MD5 of the UTF-8 bytes of the text; null for null.
	 */
	public static String getMD5(String text) {
		if (text == null) {
			return null;
		}
		try {
			// Every Java platform must support UTF-8, so the catch below is not expected to run.
			return getMD5(text.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	/**
	 * MD5 of the bytes; null for null.
	 */
	public static String getMD5(byte[] data) {
		if (data == null) {
			return null;
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(data);
			// MD5 gives 16 bytes, which make 32 hex characters.
			char[] out = new char[digest.length * 2];
			for (int i = 0; i < digest.length; i++) {
				// The high nibble comes first. The mask drops sign extension, so byte -91 (0xA5)
				// gives "a5".
				out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
				out[i * 2 + 1] = HEX[digest[i] & 0x0f];
			}
			return new String(out);
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}
}
