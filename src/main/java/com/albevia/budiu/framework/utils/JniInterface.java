/*
 * Wraps the native getEncInfo from the 'budiu' library, returning an empty string for null or
 * empty input without calling native code.
 */
package com.albevia.budiu.framework.utils;

import android.text.TextUtils;

public class JniInterface {

	public static String getEncData(String jsonObject) {

		return TextUtils.isEmpty(jsonObject) ? "" : getEncInfo(jsonObject);
	}
	
	static {
        System.loadLibrary("budiu");
    }

	 /**
     * Implemented by the native 'budiu' library.
     */
    private static native String getEncInfo(String jsonObject);

}
