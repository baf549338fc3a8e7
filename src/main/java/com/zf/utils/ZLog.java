/*
 * Each static method passes its tag and message to the Log call of the same level letter and drops
 * that call's return value.
 */
package com.zf.utils;

import android.util.Log;

/**
 * Logging front end used across the framework; every call goes to android.util.Log.
 */
public class ZLog {
	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
