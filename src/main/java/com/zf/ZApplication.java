/*
 * Application class built on MultiDexApplication that only adds a log line when the system reports
 * low memory.
 */
package com.zf;

import android.support.multidex.MultiDexApplication;

import com.zf.utils.ZLog;

public class ZApplication extends MultiDexApplication {

	@Override public void onCreate()
	{
		super.onCreate();
	}
	
	@Override
	public void onLowMemory() {
		ZLog.i("ZApplication", "WARNING: MEMORY IS LOW");
	}
}
