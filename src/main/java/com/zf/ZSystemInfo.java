/*
 * Answers device, locale and package questions from the static Locale and Build values or from the
 * activity's package manager and content resolver; the lifecycle hooks do nothing.
 */
package com.zf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.util.Locale;

/**
 * Device and app facts for native code and analytics.
 */
public class ZSystemInfo implements ZLifecycle {
	protected Activity activity;

	public ZSystemInfo(Activity activity) {
		this.activity = activity;
	}

	/**
	 * The device language as a two-letter key; Portuguese is "br" and Hebrew "he" in the game's
	 * tables.
	 */
	public static String getLocaleStatic() {
		// Java reports Hebrew under the old code "iw"; other languages, such as "en", pass through
		// unchanged.
		String lang = Locale.getDefault().getLanguage();
		if (lang.equals("pt")) {
			return "br";
		}
		if (lang.equals("iw")) {
			return "he";
		}
		return lang;
	}

	public String getPackageName() {
		return activity.getPackageName();
	}

	/**
	 * versionName is the manifest's version string; the flag value 0 asks for no extra package
	 * details.
	 */
	public String getAppVersion() {
		try {
			return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public String getDeviceManufacturer() {
		return Build.MANUFACTURER;
	}

	public String getModel() {
		return Build.MODEL;
	}

	public String getOSVersionAsString() {
		return Build.VERSION.RELEASE;
	}

	public String getAndroidId() {
		return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * These empty bodies exist only to meet the ZLifecycle interface.
	 */
	@Override
	public void zOnResume() {
	}

	@Override
	public void zOnPause() {
	}

	@Override
	public void zOnDestroy() {
	}
}
