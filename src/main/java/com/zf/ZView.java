package com.zf;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.SensorEvent;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import bk.bk.bl;
import bk.bk.bm;

import com.zf.ads.banner.ZAdBanner;
import com.zf.ads.interstitial.CycleSwitchInterstitial;
import com.zf.billing.ZBillingManager;
import com.zf.cloudstorage.ZCloudStorageInterface;
import com.zf.cloudstorage.ZFileStorage;
import com.zf.cloudstorage.ZNativeCloudStorageDelegate;
import com.zf.crashes.hockeyapp.HockeyApp;
import com.zf.font.ZFontGeneratorFactory;
import com.zf.pushes.ZPushes;
import com.zf.pushes.ZPushesLocalScheduler;
import com.zf.socialgamingnetwork.ZSocialGamingNetwork;
import com.zf.video.brightcove.Brightcove;

import java.util.ArrayList;

/**
 * Base class for the CTRPlatform OpenGL-ES View. Implementations should derive from this class. 
 *
 */
public abstract class ZView extends GLSurfaceView {
    static {

        // Loads the native library when the class is initialised, so every native method here and
        // in the renderer can bind; a missing library fails with UnsatisfiedLinkError before any
        // view exists.
        System.loadLibrary("ctrm");
    }

    /**
     * Names under which objects are registered with jniManager; put and get must use the same
     * string, so renaming a value moves the registration.
     */
    public static final String ActivitiesJNIKey = "activities";
    public static final String AnalyticsJNIKey = "analytics";
    public static final String AdBannerJNIKey = "adBanner";
    public static final String AdInterstitialJNIKey = "adInterstitial";
    public static final String
            AdmarvelJNIKey = "admarvel";
    public static final String BillingManagerJNIKey = "billing";
    public static final String EventDispatcherJNIKey = "eventDispatcher";
    public static final String FontGeneratorFactoryJNIKey = "fontGeneratorFactory";
    public static final String GameNetworkJNIKey = "gameNetwork";
    public static final String KeyboardManagerJNIKey = "keyboardManager";
    public static final String LoaderJNIKey = "loader";
    public static final String PushManagerJNIKey = "pushManager";
    public static final String SaveManagerJNIKey = "saveManager";
    public static final String SoundPlayerJNIKey = "soundPlayer";
    public static final String SystemInfoJNIKey = "systemInfo";
    public static final String VideoPlayerJNIKey = "videoPlayer";
    public static final String WidgetAccessorJNIKey = "widgetAccessor";
    public static final String FacebookJNIKey = "facebook";
    public static final String RewardsJNIKey = "rewards";
    public static final String virtualCurrencyManagerJNIKey = "virtualCurrencyManager";
    public static final String HelpshiftJNIKey = "helpshift";
    public static final String URLLoaderJNIKey = "URLLoader";
    public static final String ReviewRequestJNIKey = "reviewRequest";
    public static final String PreferencesJNIKey = "preferences";
    public static final String PushLocalSchedulerJNIKey = "pushLocalScheduler";
    public static final String pushesGCMJNIKey = "pushesGCM";
    public static final String CloudplayerJNIKey = "cloudVideoPlayer";
    public static final String YoutubeServiceJNIKey = "youtubeService";
    
	private ZPhoneStateListener phoneStateListener;
    protected ZBillingManager billingManager;
    protected RelativeLayout mainLayout;

    private final ZPreferences prefs;

    private boolean focused = false;

    private boolean active = true;

    protected ArrayList<ZLifecycle> lifecycle = new ArrayList<ZLifecycle>();

    protected ZJNIManager jniManager;
    protected ZRenderer renderer;
    protected FragmentActivity activity;
    protected ZSocialGamingNetwork gameNetwork;

    protected ZAnalytics analytics;
    protected ZFontGeneratorFactory fontGeneratorFactory;

    protected ArrayList<ZOnActivityResultListener> onActivityResultListeners = new ArrayList<ZOnActivityResultListener>();

    /**
     * Constructs a new ZView.
     *
     * @param activity The activity of this View
     * @param layout   The relative layout that allows for determining the size of this view
     */
    @SuppressLint("NewApi")
	public ZView(FragmentActivity activity, RelativeLayout layout) {
        super(activity);

        this.activity = activity;
        mainLayout = layout;
        // Opaque surface, so the GL surface is not blended with views behind it.
        getHolder().setFormat(PixelFormat.OPAQUE);
        boolean preserveEGLContext = false;
        // On API 11 and up the flag always ends up true, because "release" never contains "debug".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (!"release".contains("debug")) {
                preserveEGLContext = true;
            }
            try {
                // don't throw an exception if this turns out not to exist.
                // on some devices it works, on some it doesn't
                // but there is no reason to crash when it doesn't exist
                setPreserveEGLContextOnPause(preserveEGLContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // GLSurfaceView requires the client version and config chooser to be set before
        // setRenderer, which throws otherwise. The config is 8-bit RGBA, a 16-bit depth buffer and
        // an 8-bit stencil buffer.
        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, 8, 16, 8);
        ZDeadThreadController deadThreadController = new ZDeadThreadController();
        // Replaces the default uncaught exception handler for every thread in the process, not
        // just this view's threads.
        Thread.setDefaultUncaughtExceptionHandler(deadThreadController);
        jniManager = new ZJNIManager();

        ZResourceLoader loader = new ZResourceLoader(activity, this);
        jniManager.put(LoaderJNIKey, loader);
        
        ZURLLoader urlloader = new ZURLLoader(activity, this);
        jniManager.put(URLLoaderJNIKey, urlloader);
        jniManager.put(KeyboardManagerJNIKey, new ZKeyboardManager(activity, this, layout));
        ZWidgetAccessor widgetAccessor = null;
        if (false) {
            jniManager.put(WidgetAccessorJNIKey, widgetAccessor);
        }

        ZEventDispatcher dispatcher = new ZEventDispatcher(activity);
        jniManager.put(EventDispatcherJNIKey, dispatcher);

        ZSoundPlayer soundPlayer = new ZSoundPlayer(activity.getAssets());
        // Created even without the permission, because onPause, onResume and onDestroy call it
        // unconditionally.
        phoneStateListener = new ZPhoneStateListener(this, soundPlayer);
        // Call-state callbacks arrive only when READ_PHONE_STATE is granted; otherwise callStarted
        // and callFinished are never triggered by calls.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager tManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            tManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        jniManager.put(SoundPlayerJNIKey, soundPlayer);

        ZVideoPlayer videoPlayer = new ZVideoPlayer(activity);
        jniManager.put(VideoPlayerJNIKey, videoPlayer);

        ZActivities activities = new ZActivities(activity);
        jniManager.put(ActivitiesJNIKey, activities);

        // Created before analytics, which receives it, and added first to lifecycle, so it is
        // paused, resumed and destroyed first.
        ZSystemInfo sysInfo = new ZSystemInfo(activity);
        lifecycle.add(sysInfo);
        jniManager.put(SystemInfoJNIKey, sysInfo);

        // Assigned once here; analytics and Brightcove below receive this same instance.
        prefs = new ZPreferences(activity, "CTRM");

        jniManager.put(PreferencesJNIKey, new bl(prefs));

        ZPushes pushes = new ZPushes();
        lifecycle.add(pushes);
        
        ZCloudStorageInterface saveManager = new ZFileStorage(this, new ZNativeCloudStorageDelegate());

        jniManager.put(SaveManagerJNIKey, saveManager);


        analytics = new ZAnalytics(activity, sysInfo, prefs);
        jniManager.put(AnalyticsJNIKey, analytics);
        lifecycle.add(analytics);

        fontGeneratorFactory = new ZFontGeneratorFactory();
        jniManager.put(FontGeneratorFactoryJNIKey, fontGeneratorFactory);

        if (gameNetwork != null) {
            jniManager.put(GameNetworkJNIKey, gameNetwork);
        }

        if (billingManager != null) {
            jniManager.put(BillingManagerJNIKey, new bm(billingManager));
        }

        ZAdBanner adBanner = null;
        
        if (false) {
            jniManager.put(AdBannerJNIKey, adBanner);
        }

        // adInterstitial is already non-null here: field initialisers run before the constructor
        // body, whatever their position in the file.
        if (adInterstitial.size() > 0) {
            jniManager.put(AdInterstitialJNIKey, adInterstitial);
        }

        ZReviewRequest reviewRequest = new ZReviewRequest(activity, this);

        jniManager.put(ReviewRequestJNIKey, reviewRequest);
        ZPushesLocalScheduler pushesLocalScheduler = new ZPushesLocalScheduler(activity);
        jniManager.put(PushLocalSchedulerJNIKey, pushesLocalScheduler);
        Brightcove brightcove = new Brightcove(activity, this, prefs);
        jniManager.put(CloudplayerJNIKey, brightcove);
        // Lifecycle callbacks run in insertion order: sysInfo, pushes, analytics, then this.
        lifecycle.add(new HockeyApp(activity));
    }

    /**
     * Adds the provided event id to the event queue of the java event dispatcher. The event will then be passed to the native event dispatcher to be handled.
     * @param eventID The ID of the event to be added.
     */
    public void addEvent(int eventID){
    	ZEventDispatcher eventDispatcher = (ZEventDispatcher) jniManager.get(EventDispatcherJNIKey);
    	eventDispatcher.addEvent(eventID);
    }
    
    /**
     * Retrieves the object that holds preferences to be saved.
     * @return The object that the preferences were saved to.
     */
    public ZPreferences getPreferences(){
    	return prefs;
    }

    /**
     * Sets the game's IntentInterpreter. This is necessary to deal with Intents such as the one that is fired when the application receives a push notification.
     * @param intentInterpreter The AbstractIntentInterpreter to register
     */
    public void setIntentInterpreter(AbstractIntentInterpreter intentInterpreter) {
        // Has an effect only when an object is registered under WidgetAccessorJNIKey.
        ZWidgetAccessor widgetaccessor = (ZWidgetAccessor) jniManager.get(WidgetAccessorJNIKey);
        if (widgetaccessor != null) {
            widgetaccessor.setIntentInterpreter(intentInterpreter);
        }
    }

    /**
     * Called when the menu button is pressed.
     */
    public void onMenuPressed() {


        // The native call is queued so it runs on the GL thread, not the UI thread. The renderer
        // field must already be assigned; setRenderer below does not set it.
        Runnable menuHit = new Runnable() {
            @Override
            public void run() {
                renderer.nativeMenuPressed();
            }
        };
        queueEvent(menuHit);
    }

    /**
     * Called when the back button is pressed. If you do not override this action,
     * the default action will be to terminate this activity.
     */
    public void onBackPressed() {
        Runnable backHit = new Runnable() {
            @Override
            public void run() {
                boolean consumed = renderer.nativeBackPressed();
                // If the native side did not consume the back press, the activity is finished.
                if (!consumed) {
                    activity.finish();
                }

            }
        };
        queueEvent(backHit);

    }

    /**
     * Called when the underlying Activity receives a sensor update.
     * @param event The SensorEvent to handle
     * @param orientation The orientation passed on to the renderer.
     */
    public void onSensorChanged(SensorEvent event, int orientation) {

        // Runs on the caller's thread; unlike the button handlers it is not queued to the GL
        // thread.
        renderer.onSensorChanged(event, orientation);
    }
    
    /**
     * Called when the underlying Activity's onStart method is called.
     */
    public void onStart(){

        analytics.onStart();

    }
    /**
     * Called when the underlying Activity's onStop method is called.
     */
    public void onStop(){

        analytics.onStop();

    }
    
    /**
     * Called when the underlying Activity's onPause method is called.
     * @see GLSurfaceView#onPause()
     */
    @Override
    public void onPause() {

        // Pauses natively only on the first pause. It skips the pause when a call or a focus loss
        // has already paused the renderer, so each native pause matches one resume.
        if (active && !phoneStateListener.isCallActive() && focused) {
            pauseRenderer();
        }
        // Cleared before the lifecycle callbacks run, so a call or focus event arriving now is
        // ignored.
        active = false;
        for (ZLifecycle behavior : lifecycle) {
            behavior.zOnPause();
        }

        // The native pause is queued before GLSurfaceView pauses its thread.
        super.onPause();
    }

    /**
     * Called when the underlying Activity's onResume method is called.
     * @see GLSurfaceView#onResume()
     */
    @Override
    public void onResume() {
        for (ZLifecycle behavior : lifecycle) {
            behavior.zOnResume();
        }
        // The GL thread is restarted before the native resume is queued, mirroring the order in
        // onPause.
        super.onResume();
        // Same three conditions as onPause, so a resume happens only if onPause actually paused.
        if (!active && !phoneStateListener.isCallActive() && focused) {
            resumeRenderer();
        }
        active = true;




    }
    
    /**
     * Called when the window hosting this ZView changes focus.
     * @see View#onWindowFocusChanged(boolean)
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        focused = hasFocus;
        // Focus changes act only while active; while paused, onResume applies the focus state
        // instead. For example, a dialog taking focus pauses native rendering, and closing it
        // resumes rendering.
        if (active && focused) {



            resumeRenderer();
        }
        if (active && !focused) {


            pauseRenderer();
        }
    }
    
    /**
     * Pauses the render thread. This method exists for situations where you may not want to tie pausing the render thread simply to pausing the underlying Activity.
     */
    public void pauseRenderer(){
        Runnable pause = new Runnable() {
            @Override
            public void run() {
                renderer.nativeOnPause();
            }
        };
        queueEvent(pause);
    }

    /**
     * Will resume render thread. This method exists for situations where you may not want to tie resuming the render thread simply to resuming the underlying Activity.
     */
    public void resumeRenderer(){
    	Runnable resume = new Runnable() {
            @Override
            public void run() {
                renderer.nativeOnResume();
            }
        };
        queueEvent(resume);
    }

    /**
     * Called when a phone call has been started. Pauses the renderer if the view is active.
     */
    public void callStarted() {
        // Focus is not checked here, so a call can pause the renderer while focus is lost, and
        // ending the call resumes it.
        if (active) {
            pauseRenderer();
        }
    }

    //Used when we finish a phone call
    /**
     * Called when a phone call has been finished. Resumes the renderer if the view is active.
     */
    public void callFinished() {
        if (active) {
            resumeRenderer();
        }
    }

    /**
     * Called when the underlying Activity is being destroyed, here we should clean up and save any remaining data before shutdown.
     */
    public void onDestroy() {

        // A one-element array, so the runnable can set the flag; it also serves as the monitor for
        // wait and notify.
        final boolean[] finished = {
                false
        };

        // The flag is used as a barrier so we wait until the native destroy has run on the render thread
        Runnable destroy = new Runnable() {
            @Override
            public void run() {
                synchronized (finished) {
                    renderer.nativeOnDestroy();
                    finished[0] = true;
                    finished.notify();
                }
            }
        };
        // Queued first, so the native destroy can run on the GL thread while the listener and
        // lifecycle cleanup below runs here.
        queueEvent(destroy);

		TelephonyManager tManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		tManager.listen(phoneStateListener , PhoneStateListener.LISTEN_NONE );

        for (ZLifecycle behavior : lifecycle) {
            behavior.zOnDestroy();
        }

        // Blocks the calling thread until the render thread has run nativeOnDestroy. The flag is
        // checked under the lock, so a notify sent before wait is not lost. The loop also absorbs
        // spurious wakeups and ignored interrupts.
        synchronized (finished) {
            while (!finished[0]) {
                try {
                    finished.wait();
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * Called when a user applies a touch input to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return renderer.onTouchEvent(event);
    }

    /**
     * Saves the game state from the graphics's engine perspective.
     * @param outState The bundle to save data to.
     */
    public void saveState(Bundle outState) {
        renderer.nativeSaveState(outState);
    }

    /**
     * Restores the game from the graphics's engine perspective.
     * @param savedInstanceState The bundle to pull data from.
     */
    public void restoreState(Bundle savedInstanceState) {
        renderer.nativeRestoreState(savedInstanceState);
    }

    /**
     * Finishes game saves.
     */
    public void finishJobs() {
        // Flushes preferences first, then the save manager.
        if (prefs != null) {
            prefs.flush();
        }


        ZCloudStorageInterface cloudStorage = (ZCloudStorageInterface) jniManager.get(SaveManagerJNIKey);
        if (cloudStorage != null) {
            cloudStorage.flush();
        }
    }

    /**
     * Handles activity results for the ZView.
     * @param requestCode The request code of the activity that finished.
     * @param resultCode The result code of the activity that finished.
     * @param data The data of the activity that finished.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Listeners are tried in registration order; the first one returning true stops the rest
        // from seeing the result.
        for (ZOnActivityResultListener listener : onActivityResultListeners) {
            if (listener.onActivityResult(requestCode, resultCode, data)) {
                break;
            }
        }
    }

    /**
     * Does nothing by default; subclasses may override it.
     */
    public void setDebugMenuEnabled(boolean enabled) {
    }

    public native void nativeInitAdMarvelAds();

    protected CycleSwitchInterstitial adInterstitial = new CycleSwitchInterstitial();

    /**
     * The argument must be a ZRenderer, or the cast throws. Its asset manager is set before
     * super.setRenderer starts the GL thread, so it is present on the first callback.
     */
    @Override
    public void setRenderer(Renderer renderer) {
        ((ZRenderer) renderer).assetManager = activity.getResources().getAssets();

        super.setRenderer(renderer);

    }

    
}
