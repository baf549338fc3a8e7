/*
 * Stores the activity, view and preferences passed to the constructor in protected fields; no Java
 * method in this class reads them.
 */
package com.zf.video.brightcove;

import android.app.Activity;

import com.zf.ZPreferences;
import com.zf.ZView;

/**
 * Cloud video player service registered for native code; its calls are made by the engine.
 */
public class Brightcove {
	protected Activity activity;
	protected ZView view;
	protected ZPreferences prefs;

	public Brightcove(Activity activity, ZView view, ZPreferences prefs) {
		this.activity = activity;
		this.view = view;
		this.prefs = prefs;
	}
}
