/*
 * Holds the ZPreferences given at construction in a protected field that no Java code here reads.
 */
package bk.bk;

import com.zf.ZPreferences;

/**
 * Preferences service registered for native code; its calls are made by the engine.
 */
public class bl {
	protected ZPreferences prefs;

	public bl(ZPreferences prefs) {
		this.prefs = prefs;
	}
}
