/*
 * Hooks crash reporting into an activity's lifecycle when ID is non-empty. The constructor
 * registers the crash manager with an auto-uploading listener, sets up the native Breakpad handler
 * in the SDK files path and handles pending native dump files. Each resume registers again.
 */
package com.zf.crashes.hockeyapp;

import android.app.Activity;
import android.content.Context;

import com.zf.ZLifecycle;

import net.hockeyapp.android.Constants;
import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

public class HockeyApp implements ZLifecycle{

	private final static String ID = ""; 
	private final Context context;
	public class Listener extends CrashManagerListener
	{
        public boolean shouldAutoUploadCrashes() {
             return true;
        }
	}
	public HockeyApp(final Activity context)
	{
		this.context = context; 
		if(!ID.isEmpty())
		{
			CrashManager.register(context, ID, new Listener());
			Constants.loadFromContext(context);
			// Runs after loadFromContext, which fills in the files path read here.
			setUpBreakpad(Constants.FILES_PATH);
			NativeCrashManager.handleDumpFiles(context, ID);
		}
	}
	
	@Override
	public void zOnDestroy() {
		
	}

	@Override
	public void zOnResume() {
		if(!ID.isEmpty())
			CrashManager.register(context, ID);
	}

	@Override
	public void zOnPause() {
		
	}
	private native void setUpBreakpad(String filesPath);
}
