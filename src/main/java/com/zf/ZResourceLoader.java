/*
 * Keeps the activity and view given at construction in protected fields; no Java method here uses
 * them.
 */
package com.zf;

import android.app.Activity;

/**
 * Resource loading service registered for native code; its calls are made by the engine.
 */
public class ZResourceLoader {
	protected Activity activity;
	protected ZView view;

	public ZResourceLoader(Activity activity, ZView view) {
		this.activity = activity;
		this.view = view;
	}
}
