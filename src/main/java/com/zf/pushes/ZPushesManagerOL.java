/*
 * Presents a push-manager interface whose lifecycle, initialize, register, tag and
 * notification-toggle methods all have empty bodies, so calling them in any order changes no
 * state. The declared fields keep their initializer values within this class, and the enable and
 * disable runnables run nothing.
 */
package com.zf.pushes;

import android.app.Activity;
import android.content.Context;

import com.zf.ZLifecycle;
import com.zf.ZPreferences;
import com.zf.ZSystemInfo;
import com.zf.ZView;

import java.util.ArrayList;

public class ZPushesManagerOL implements ZLifecycle {
    private static final String TAG = ZPushesManagerOL.class.getSimpleName();

    private static final String OUR_APPS_TAG = "our_games_installed";

    /**
     * Implemented in native code; this class declares it but does not call it.
     */
    public native String getTags();
    public ZPushesManagerOL(){}

    public void initialize(Context context, Activity activity, ZPreferences preferences, ZSystemInfo sysInfo, ZView view) {
    }

    @Override
    public void zOnPause() {
    }

    @Override
    public void zOnResume() {
    }

    @Override
    public void zOnDestroy() {
    }

    /**
     * Returns a new zero-length array on each call, never null, so callers can iterate over the
     * result without a null check.
     */
    public String[] getPushedMetadata() {
        return new String[0];
    }

    public void enableNotifications(boolean enable) {
    }

    public void updateAppsTag(String apps) {
    }
    private void sendAppsTag(final String apps) {
    }

    public void register() {
    }

    private String gcmProjectId;
    private String olPushChannel ;
    private String olAppId ;
    private String olAuthKey ;

    protected Context context;
    protected volatile Activity activity;

    private final String PREFS_GCM_APP_VERSION = "GCM_app_version";
    private final String PREFS_GCM_REGID="GCM_regid";

    protected volatile ArrayList<String> pushedMetaTags;
    protected volatile String appTags;
    private final Object appTagsLock = new Object();
    protected volatile boolean inited = false;
    private volatile boolean initialized = false;
    private volatile String ourAppsTag = null;
    private final Object ourAppsLock = new Object();

    protected ZPreferences prefs;
    protected ZSystemInfo systemInfo;
    private volatile ZView view = null;

    private volatile Runnable pendingRunnable = null;
    private final Object lock = new Object();
    private volatile boolean running = false;

    /**
     * Both this runnable and disable below have empty run methods, so executing either has no
     * effect.
     */
    private final Runnable enable = new Runnable() {
        public void run() {
        }
    };

    private final Runnable disable = new Runnable() {
        public void run() {
        }
    };
}
