package com.albevia.budiu.framework.utils;

import java.util.regex.Pattern;

/**
 * Strips the characters the app does not accept in names (the same set ViewRegisteUser.stringFilter
 * removes): ASCII and full-width punctuation, brackets, quotes and every whitespace character.
 */
public class StringFilteUtil {

	// 清除掉所有特殊字符
	private static final Pattern SPECIAL_CHARS = Pattern
			.compile("[`~!@#$%^&*()+=|{}':;',\\s\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]");

	public static String stringFilter(String str) {
		// Matches are dropped, not replaced, so "a b,c" becomes "abc". str must not be null.
		return SPECIAL_CHARS.matcher(str).replaceAll("");
	}
}
