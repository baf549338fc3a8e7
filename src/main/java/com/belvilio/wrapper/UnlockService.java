/*
 * Background service that counts trial time while the app's activities are in the foreground and
 * ends the trial when the allowance is used up. onCreate reads the stored used time, builds a
 * Timer on its own HandlerThread with a one-second interval and a timeout equal to the remaining
 * trial, and registers for activity lifecycle callbacks. The timer runs on activity resume and
 * stops on pause, and each onTimer call stores the base time plus the reported millis. On
 * completion without a stored purchase, the service stops itself and opens PaymentActivityImpl.
 * Static helpers check expiry and launch the game class by name.
 */
package com.belvilio.wrapper;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;

import com.ifree.monetize.util.Timer;
import com.yandex.metrica.YandexMetrica;

public class UnlockService extends Service implements Application.ActivityLifecycleCallbacks, Timer.TimerListener {
    /**
     * Interval handed to the timer, in milliseconds.
     */
    private static final long DELAY = 1000;

    private static final String TAG = UnlockService.class.getName();
    private static final String ACTION_RUN_TIMER = "RUN_TIMER";
    private Timer timer;
    /**
     * Used time loaded once in onCreate. onTimer adds the timer's millis to this base and never
     * advances the base itself.
     */
    private long currTimeMillis;
    /**
     * Prevents timer.run from being called twice when both onStartCommand and onActivityResumed
     * fire.
     */
    private boolean timerIsRunning;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * runTimer and onStartCommand must build the action string the same way, with the package name
     * as prefix, for the timer to start.
     */
    public static String getAction(Context context, String action) {
        return context.getPackageName() + "." + action;
    }


    @Override
    public void onCreate() {
        Log.d(TAG, "on service created.");
        PurchaseStorage unlock = PurchaseStorage.getInstance(getApplicationContext());
        currTimeMillis = unlock.getTime();
        // Timer callbacks run on this background thread, not the main thread.
        HandlerThread thread = new HandlerThread(TAG + ".thread");
        thread.start();
        Handler handler = new Handler(thread.getLooper());
        timer = new Timer(handler);
        timer.setIntervalMillis(DELAY);
        timer.setTimeoutMillis(getTimeoutMillis(unlock));
        timer.addTimerListener(UnlockService.this);
        getApplication().registerActivityLifecycleCallbacks(this);

        super.onCreate();

    }

    private long getTimeoutMillis(PurchaseStorage unlock) {
        long trialTimeMillis = Configuration.getInstance(this).getTrialTimeMillis();
        // Example: a 180000 ms trial with 60000 ms used gives 120000. When nothing remains, the
        // method returns -1.
        long timeoutMillis = trialTimeMillis - currTimeMillis;
        Log.d(TAG, "timeout millis=" + timeoutMillis);
        return timeoutMillis > 0 ? trialTimeMillis - unlock.getTime() : -1;
    }


    @Override
    public void onDestroy() {
        Log.d(TAG, "on service destroy.");
        timer.removeTimerListener(this);
        getApplication().unregisterActivityLifecycleCallbacks(this);
        super.onDestroy();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = getAction(getApplicationContext(), ACTION_RUN_TIMER);
        // Only the RUN_TIMER action starts the timer, and only when it is not already running.
        if (intent.getAction().equals(action) && !timerIsRunning) {
            timer.run();
            timerIsRunning = true;
        }
        // With START_NOT_STICKY the system does not recreate a killed service; the next runTimer
        // call from UnlockActivity starts it again.
        return START_NOT_STICKY;
    }

    public static void runTimer(Context context) {
        Log.d(TAG, "run timer");
        Intent intent = new Intent(context, UnlockService.class);
        intent.setAction(getAction(context, ACTION_RUN_TIMER));
        context.startService(intent);
    }

    //region Activity Lifecycle
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Log.d(TAG, "activity created " + activity.getComponentName());
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

            Log.e("service", "resumed");
            // Any activity of the application resuming restarts counting, so trial time accrues
            // only while one of them is in the foreground.
            if (!timerIsRunning) {
                timer.run();
                timerIsRunning = true;
            }

    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.e("service", "pause");

            if (timerIsRunning) {
                timer.stop();
                timerIsRunning = false;
            }

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.d(TAG, "activity destroyed " + activity.getComponentName());

        // When the game activity named here is destroyed, counting stops and the service ends. The
        // stored time keeps the progress for the next start.
        String className = "com.zaldelix.ctrm.CTRMActivity";
        if (className.equals(activity.getClass().getName())) {
            timerIsRunning = false;
            timer.stop();
            stopSelf();
            Log.d(TAG, "stop");
        }

    }
    //endregion

    @Override
    public void onTimer(long millis, boolean isComplete) {
        PurchaseStorage unlock = PurchaseStorage.getInstance(getApplicationContext());
        // The stored value is the total used time, so after a restart isTimeExpected can compare
        // it directly with the trial length.
        long time = currTimeMillis + millis;
        unlock.setTime(time);
        // Once a purchase is recorded, completion only updates the stored time.
        if (isComplete && !PurchaseStorage.getInstance(getApplicationContext()).isPurchased()) {
            timer.stop();
            stopSelf();
            PaymentActivityImpl.start(getApplicationContext());
        }
    }

    /**
     * True once used time reaches the configured trial. With a trial length of zero or less, even
     * a fresh install counts as expired.
     */
    public static boolean isTimeExpected(Context context) {
        PurchaseStorage storage = PurchaseStorage.getInstance(context);
        long trialTimeMillis = Configuration.getInstance(context).getTrialTimeMillis();
        return storage.getTime() >= trialTimeMillis;
    }

    public static void startGameActivity(Context context) {
        Log.d(TAG, "try to start game...");
        if (!PurchaseStorage.getInstance(context).isPurchased()) {
        }

        Log.e(TAG,"Open game:Cut The Rope Magic");
        YandexMetrica.reportEvent("Open game:Cut The Rope Magic");
        try {
            // The game class is loaded by name through the application's class loader; if it is
            // not found, the error is logged and nothing starts. The flags clear any existing task
            // so the game becomes the only activity.
            String className = "com.zaldelix.ctrm.CTRMActivity";
            Class<?> activity = context.getApplicationContext().getClassLoader().loadClass(className);
            Log.d(TAG, "success.");
            Intent gameIntent = new Intent(context, activity);
            gameIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(gameIntent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Log.d(TAG, "fail." + e.getMessage());
        }

    }
}
