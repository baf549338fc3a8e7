/*
 * Wraps one SharedPreferences file, opened once at construction, and offers string reads and a
 * blocking flush.
 */
package com.zf;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The game's preferences, kept in the SharedPreferences file of the given name.
 */
public class ZPreferences {
	protected SharedPreferences prefs;

	public ZPreferences(Context context, String name) {
		// MODE_PRIVATE keeps the file readable only by this app.
		prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * An absent key reads as "".
	 */
	public String getStringForKey(String key) {
		return prefs.getString(key, "");
	}

	/**
	 * Writes pending changes to disk before returning.
	 */
	public void flush() {
		prefs.edit().commit();
	}
}
