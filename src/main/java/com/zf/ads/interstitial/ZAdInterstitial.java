/*
 * Base ad provider with permissive defaults. The default reports availability and every show as
 * successful, and removes nothing. It also keeps the app-wide ads on/off switch in private shared
 * preferences. Native hooks report presentation, dismissal, rewards and resume back to native
 * code.
 */
package com.zf.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.zf.ZActivities;

import java.util.Map;

// Ad Interstitial
public class ZAdInterstitial {
	
	/**
	 * Kind flag of this provider. CycleSwitchInterstitial.requestNewAd compares it for exact
	 * equality.
	 */
	public int kind;
	
	private static final String AD_PREFS = "ZFRAMEWORK_AD_PREFS";
	private static final String AD_ENABLED = "ad_enabled";
	
	protected Activity activity;
	/**
	 * Entry points implemented in native code. Providers call them to report ad events.
	 */
	protected native void nativeVideoShown(float reward_amount);
	protected native void nativeStaticShown();
	protected native void nativeInterstitialPressed(int kind);
	protected native void nativeOnPresent(int kind);
	protected native void nativeOnDismiss(int kind);
	native void nativeResumeGameAfterShow(int kind);
	
	/**
	 * Kinds are bit flags, so they combine with |. ANY is 1|2 = 3 and ALL is 1|2|4|8 = 15.
	 * SPINTOWIN (16) is not part of ALL.
	 */
	public static final int NONE = 0;
	public static final int FULLSCREEN_AD_INTERSTITIAL = 1;
	public static final int FULLSCREEN_AD_VIDEO = 2;
	public static final int FULLSCREEN_AD_ANY = (FULLSCREEN_AD_INTERSTITIAL | FULLSCREEN_AD_VIDEO);
	public static final int DAILYGIFT = 4;
	public static final int SPONSORSHIP = 8;
	public static final int ALL = (FULLSCREEN_AD_INTERSTITIAL | FULLSCREEN_AD_VIDEO | DAILYGIFT | SPONSORSHIP);
	public static final int SPINTOWIN = 16;
	
	/**
	 * Both overloads open the same preference file by name, one through the instance and one
	 * through the static ZActivities helper.
	 */
	private static SharedPreferences getPreferences(ZActivities activity) {
		return activity.getSharedPreferences(AD_PREFS, Context.MODE_PRIVATE);
	}
	
	private static SharedPreferences getPreferences(Activity activity) {
		return ZActivities.getSharedPreferences(activity, AD_PREFS, Context.MODE_PRIVATE);
	}
	
	public static void disableAds(ZActivities activity) {
		SharedPreferences prefs = getPreferences(activity);
		// apply() writes in the background; the in-memory value changes at once for later reads.
		prefs.edit().putBoolean(AD_ENABLED, false).apply();
	}
	
	public static void enableAds(ZActivities activity) {
		SharedPreferences prefs = getPreferences(activity);
		prefs.edit().putBoolean(AD_ENABLED, true).apply();
	}
	
	public static boolean isAdEnabled(ZActivities activity) {
		SharedPreferences prefs = getPreferences(activity);
		// Ads count as enabled until disableAds has stored false.
		return prefs.getBoolean(AD_ENABLED, true);
	}
	
	public static boolean isAdEnabled(Activity activity) {
		SharedPreferences prefs = getPreferences(activity);
		return prefs.getBoolean(AD_ENABLED, true);
	}
	
	public void setup() {
	}
	
	/**
	 * The params overload falls back to the no-argument setup, so subclasses that need no params
	 * override only that one.
	 */
	public void setup(Map<String, String> params) {
		setup();
	}

	public String name() {
		return "";
	}
	
	public boolean isAvailable(int kind) {
		return true;
	}
	
	public boolean isAvailable() {
		return true;
	}
	
	public void requestNewAd() {
		
	}
	
	public boolean show(int kind, boolean open) {
		return true;
	}
	
	public boolean show(int kind, Map<String, String> params) {
		return true;
	}
	
	public boolean showSpecific(String name, boolean open) {
		return true;
	}
	
	public boolean showSpecific(String name, Map<String, String> params) {
		return true;
	}
	
	public boolean removeInterstitial(String name) {
		return false;
	}
	
	/**
	 * Tells native code that the game may resume after an ad of this provider's kind.
	 */
	public void doResumeAfterShow() {
		nativeResumeGameAfterShow(kind);
	}
}
