/*
 * Static helper that Base64-encodes a string's bytes, taken in the platform default charset.
 */
package com.zf.utils;

import android.util.Base64;

public class Base64Coder {
	/**
	 * Base64 of the string's bytes on one line, e.g. "u:p" gives "dTpw".
	 */
	public static String encodeString(String s) {
		return Base64.encodeToString(s.getBytes(), Base64.NO_WRAP);
	}
}
