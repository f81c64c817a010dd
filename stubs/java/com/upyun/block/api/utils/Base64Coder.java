/*
 * Stand-in for the UpYun SDK's Base64Coder (the UpYun SDK is not served by Maven Central): only the
 * two members AppData calls, done with the platform's Base64 (standard alphabet, no line breaks).
 */
package com.upyun.block.api.utils;

import android.util.Base64;

public class Base64Coder {

	private Base64Coder() {
	}

	public static char[] encode(byte[] in) {
		return Base64.encodeToString(in, Base64.NO_WRAP).toCharArray();
	}

	public static byte[] decode(String s) {
		return Base64.decode(s, Base64.DEFAULT);
	}
}
