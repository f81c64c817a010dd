// Stand-in for UpYun's Base64Coder (com.upyun.block.api.utils), which Maven Central does not
// serve: standard Base64 through java.util.Base64.
package com.upyun.block.api.utils;

import java.util.Base64;

public class Base64Coder {

    public static char[] encode(byte[] in) {
        return Base64.getEncoder().encodeToString(in).toCharArray();
    }

    /** Throws NullPointerException for null and IllegalArgumentException for bad input. */
    public static byte[] decode(String s) {
        return Base64.getDecoder().decode(s);
    }
}
