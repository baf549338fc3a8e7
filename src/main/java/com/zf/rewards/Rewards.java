/*
 * Holds the hosting FragmentActivity and ZView and declares native callbacks for interstitial and
 * reward-moment events. In this class the lifecycle hooks and showInterstitial do nothing, the
 * event methods only log, and canShowInterstitial reports readyToShow.
 */
package com.zf.rewards;

import android.app.Application;
import android.support.v4.app.FragmentActivity;

import com.zf.ZLifecycle;
import com.zf.ZView;
import com.zf.utils.ZLog;

public class Rewards implements ZLifecycle {

    static final String TAG = "REWARDS";
    /**
     * Shared by all instances; it stays null until onApplicationCreate is called.
     */
    protected static Application app;

    public static void onApplicationCreate(Application application)
    {
        app = application;
    }

    protected FragmentActivity activity;
    protected ZView view;

    /**
     * Starts false and is not changed in this class, so canShowInterstitial returns false unless a
     * subclass sets it.
     */
    protected boolean readyToShow = false;
    /**
     * Implemented in native code and declared here so the Java side can call into it.
     */
    protected native void nativeRewardsOnShowInterstitial();
    protected native void nativeRewardsOnHideInterstitial();
    protected native void nativeRewardsStartChallenge(String momentId, int win_level_threshold, int win_levels_count_threshold, int initial_countdown_time);
    protected native void nativeRewardsOnContent(String momentId, int contentID);
    protected native void nativeRewardsEventFinished(String momentId, boolean success);
    protected native void nativeRewardsEventFailed(String momentID);
    
    public Rewards( FragmentActivity activity, ZView view )
    {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void zOnResume() {
    }

    @Override
    public void zOnPause() {
    }

    @Override
    public void zOnDestroy() {
    }    

    public void event(String momentID, boolean callback) {
        ZLog.i(TAG, "EVENT " + momentID);
    }

    public void eventWithValue(String momentID, int value, boolean callback) {
        ZLog.i(TAG, "EVENT " + momentID + " VALUE " + value);
    }

    public void showInterstitial() {
    }

    public boolean canShowInterstitial() {
        return readyToShow;
    }

}
