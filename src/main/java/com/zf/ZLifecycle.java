package com.zf;

/**
 * Provides common opener/destructor entry point to custom managers.
 *
 * Those functions need to be explicitly called by main activity.
 */
public interface ZLifecycle {
	/**
	 * Called on activity.onResume equivalent
	 */
	public void zOnResume();
	
	/**
	 * Called on activity.onPause equivalent
	 */
	public void zOnPause();
	
	/**
	 * Called on activity.onDestroy equivalent
	 */
	public void zOnDestroy();
}
