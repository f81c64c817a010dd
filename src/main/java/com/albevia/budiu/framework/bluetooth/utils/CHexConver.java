package com.albevia.budiu.framework.bluetooth.utils;

/**
 * Hex text to bytes, for the values written to the device.
 */
public class CHexConver {

	/**
	 * "FD3636" becomes {0xFD, 0x36, 0x36}; letters may be upper or lower case. An odd number
	 * of digits or a non-hex character throws IllegalArgumentException.
	 */
	public static byte[] hexStr2Bytes(String hex) {
		// An empty string gives an empty array; a null string throws NullPointerException here.
		if (hex.length() % 2 != 0) {
			throw new IllegalArgumentException("odd number of hex digits: " + hex);
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int high = Character.digit(hex.charAt(2 * i), 16);
			int low = Character.digit(hex.charAt(2 * i + 1), 16);
			if (high < 0 || low < 0) {
				throw new IllegalArgumentException("not a hex string: " + hex);
			}
			// Two digits make one byte: 'F','D' gives (15 << 4) | 13 = 253, stored as the byte -3.
			bytes[i] = (byte) ((high << 4) | low);
		}
		return bytes;
	}
}
