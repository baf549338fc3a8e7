/*
 * Drives the game activity under Robolectric and checks what it sets up and forwards: its window,
 * the services its view registers, lifecycle, keys, touches, sensors, saved state, launch intents,
 * the keyboard, video, system info, uncaught exceptions, phone calls and the debug overlay. Most
 * tests launch through Host.game and act on the activity or on a service taken from the view by
 * key. They then call Host.gl, so that work queued on the GL thread has run before Engine.calls is
 * compared with the expected engine calls. tearDown puts back the static state that tests change,
 * since that state outlives a single test.
 */
package com.zf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.VideoView;
import android.content.Intent;
import android.hardware.Sensor;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Spinner;
import android.widget.TextView;

import com.zaldelix.ctrm.CTRMActivity;
import com.zaldelix.ctrm.CTRMRenderer;
import com.zaldelix.ctrm.CTRMView;
import com.zaldelix.ctrm.R;
import com.zf.font.ZFontConfigs;
import com.zf.pushes.ZPushes;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * The game screen and the services its view registers, taken from the running game.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
	/**
	 * The locale tests change the default Locale, and a launch from a push sets the ZPushes
	 * fields. Both are static, so without this reset a later test would run in another language or
	 * see a push it never sent.
	 */
	@After
	public void tearDown() {
		Locale.setDefault(Locale.US);
		ZPushes.pushType = 0;
		ZPushes.pushId = 0;
	}

	@Test
	public void gameScreen() {
		CTRMActivity game = Host.game().get();
		assertTrue(game.view instanceof CTRMView);
		assertTrue(game.view.renderer instanceof CTRMRenderer);
		// The key doubles as the assertion message, so a failure names the service that was not
		// registered.
		for (String key : Arrays.asList(ZView.LoaderJNIKey, ZView.URLLoaderJNIKey, ZView.KeyboardManagerJNIKey,
				ZView.EventDispatcherJNIKey, ZView.SoundPlayerJNIKey, ZView.VideoPlayerJNIKey, ZView.ActivitiesJNIKey,
				ZView.SystemInfoJNIKey, ZView.PreferencesJNIKey, ZView.SaveManagerJNIKey, ZView.AnalyticsJNIKey,
				ZView.FontGeneratorFactoryJNIKey, ZView.ReviewRequestJNIKey, ZView.PushLocalSchedulerJNIKey,
				ZView.CloudplayerJNIKey, "renderer")) {
			assertNotNull(key, Host.service(game, key));
		}
		// A delta of 0 makes these checks exact, so any change in how a size is computed for a
		// font and screen width shows up here.
		assertEquals(21f, ZFontConfigs.getConfig(ZFontConfigs.FONT.BIG, 320).size, 0);
		assertEquals(54.5f, ZFontConfigs.getConfig(ZFontConfigs.FONT.SMALL, 1024).size, 0);
		assertNotEquals(0, game.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
		assertNotEquals(0, game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Only the first requested permission is checked, so further permissions requested after
		// it do not break this.
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);

		// Built without Host.game, so ZActivity.main is still set by the first launch. This second
		// instance must finish at once and never build a view.
		CTRMActivity second = Robolectric.buildActivity(CTRMActivity.class).setup().get();
		assertTrue(second.isFinishing());
		assertNull(second.view);
	}

	@Test
	public void dontKeepActivitiesWarningInDeviceLanguage() {
		// This is the "don't keep activities" setting. With it on, each launch shows a warning
		// dialog whose title follows the default locale.
		Settings.Global.putInt(Host.app().getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 1);
		// For fi the expected title is the English one, the title used for a locale that has no
		// text of its own.
		String[][] cases = { { "ru", "Внимание" }, { "pt", "Aviso" }, { "fi", "Warning" } };
		for (String[] c : cases) {
			Locale.setDefault(new Locale(c[0]));
			// Each round relaunches, so the dialog is built again under the locale just set and
			// the latest dialog is the one from this launch.
			Host.game();
			assertEquals(c[1], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		}
	}

	@Test
	public void lifeCycleAndInput() throws Exception {
		ActivityController<CTRMActivity> controller = Host.game();
		CTRMActivity game = controller.get();
		// Focus and a first GL round let the start-up calls reach the engine before the list is
		// cleared, so only the steps below are counted.
		controller.windowFocusChanged(true);
		Host.gl(game.view);
		Engine.calls.clear();

		controller.pause();
		controller.resume();
		controller.windowFocusChanged(false);
		controller.windowFocusChanged(true);
		game.view.callStarted();
		game.view.callFinished();
		Host.gl(game.view);
		// Each pair of steps gives one pause and one resume: the activity's pause and resume, the
		// loss and return of window focus, and a phone call starting and ending. That makes six
		// calls, in this order.
		assertEquals(Arrays.asList("pause", "resume", "pause", "resume", "pause", "resume"), Engine.calls);
		Engine.calls.clear();

		// Recorded touches read as action, pointer id, then x,y. ACTION_DOWN is 0, so the single
		// touch at 10,20 gives "touch 0 0 10.0,20.0".
		game.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		game.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 20f, 0));
		MotionEvent.PointerProperties[] fingers = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		fingers[0].id = 0;
		fingers[1].id = 1;
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		at[1].x = 380f;
		at[1].y = 560f;
		// One ACTION_MOVE (2) with two pointers yields one entry per pointer: id 0 at its default
		// coordinates 0,0 and id 1 at 380,560.
		game.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, fingers, at, 0, 0, 1f, 1f, 0, 0, 0, 0));
		// The accelerometer's type constant is 1, which is the number that follows "sensor" in the
		// expected entry.
		game.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { 1f, 2f, 3f }).build());
		Bundle state = new Bundle();
		controller.saveInstanceState(state);
		Host.gl(game.view);
		// containsAll leaves the order of these calls open. The full list is the message, so a
		// failure shows what did arrive.
		assertTrue(Engine.calls.toString(), Engine.calls.containsAll(Arrays.asList("menu", "touch 0 0 10.0,20.0", "touch 2 0 0.0,0.0", "touch 2 1 380.0,560.0", "sensor 1 1.0 0", "save")));
	}

	@Test
	public void backIsTheEnginesAndFinishesWhenNotConsumed() throws Exception {
		CTRMActivity game = Host.game().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		// Returning true from onKeyDown keeps the system from handling back itself; the key
		// reaches the engine on key up.
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		game.onKeyUp(KeyEvent.KEYCODE_BACK, back);
		Host.gl(game.view);
		// While the engine reports back as consumed, the activity stays. Once Engine.backConsumed
		// is false, the same key finishes it, and both presses still reach the engine.
		assertFalse(game.isFinishing());
		Engine.backConsumed = false;
		game.onKeyUp(KeyEvent.KEYCODE_BACK, back);
		Host.gl(game.view);
		assertTrue(game.isFinishing());
		assertEquals(Arrays.asList("back", "back"), Engine.calls);
	}

	@Test
	public void restoreSkipsAnEmptyState() throws Exception {
		ActivityController<CTRMActivity> controller = Host.game();
		// An empty bundle must not reach the engine. Only the state holding a value gives a call,
		// so the list holds just "restore saved".
		controller.restoreInstanceState(new Bundle());
		Bundle state = new Bundle();
		state.putString("k", "saved");
		controller.restoreInstanceState(state);
		Host.gl(controller.get().view);
		assertEquals(Arrays.asList("restore saved"), Engine.calls);
	}

	@Test
	public void destroyWaitsForTheEngineThenFlushesSaves() {
		ActivityController<CTRMActivity> controller = Host.game();
		// Host.destroy ends at the blocked System.exit. The engine must be destroyed before saves
		// are flushed, and ZActivity.main is cleared so that a new launch counts as the first
		// again.
		Host.destroy(controller);
		assertEquals(Arrays.asList("destroy", "saves flushed"), Engine.calls);
		assertFalse(ZActivity.main);
	}

	@Test
	public void intents() throws Exception {
		// A separate dispatcher with event 5 queued before the launch. Afterwards
		// getNextEvent(false) gives 0, so the pending event is gone.
		ZEventDispatcher dispatcher = new ZEventDispatcher(Host.app());
		dispatcher.addEvent(5);
		// A launch shaped like a notification's content intent: isPush, a request code and a link
		// in the data.
		Intent launch = new Intent(Host.app(), CTRMActivity.class).putExtra("isPush", true).putExtra("requestCode", 7)
				.setData(Uri.parse("ctrm://bonus"));
		ActivityController<CTRMActivity> controller = Host.game(launch);
		CTRMActivity game = controller.get();
		// The push extras land in the ZPushes statics, with Local as the type and 7 as the id.
		assertEquals(ZPushes.PushType.Local.ordinal(), ZPushes.pushType);
		assertEquals(7, ZPushes.pushId);
		assertEquals(0, dispatcher.getNextEvent(false));

		// The link is handed to the engine on drawn frames; two frames and a GL round give exactly
		// one "bonus".
		game.view.renderer.onDrawFrame(null);
		game.view.renderer.onDrawFrame(null);
		Host.gl(game.view);
		assertEquals(Arrays.asList("bonus"), Engine.calls);
		controller.pause().stop().restart().resume(); // home and back: the same intent arms nothing
		game.view.renderer.onDrawFrame(null);
		Host.gl(game.view);
		// There is only one "bonus" overall, so resuming with the same intent does not deliver the
		// link a second time.
		assertEquals(Engine.calls.toString(), 1, Collections.frequency(Engine.calls, "bonus"));

		// A new intent without push extras resets the type to None and the id to 0.
		controller.newIntent(new Intent(Host.app(), CTRMActivity.class));
		assertEquals(ZPushes.PushType.None.ordinal(), ZPushes.pushType);
		assertEquals(0, ZPushes.pushId);
	}

	@Test
	public void eventDispatcher() {
		ZEventDispatcher dispatcher = (ZEventDispatcher) Host.service(Host.game().get(), ZView.EventDispatcherJNIKey);
		dispatcher.addEvent(3);
		// getNextEvent(false) peeks and leaves the event queued, while true takes it; an empty
		// queue then gives 0.
		assertEquals(3, dispatcher.getNextEvent(false));
		assertEquals(3, dispatcher.getNextEvent(true));
		assertEquals(0, dispatcher.getNextEvent(false));
		dispatcher.addEvent(4);
		// clearEvent drops the queued 4, so even a taking read gives 0.
		dispatcher.clearEvent();
		assertEquals(0, dispatcher.getNextEvent(true));
	}

	@Test
	public void keyboard() throws Exception {
		CTRMActivity game = Host.game().get();
		ZKeyboardManager keyboard = (ZKeyboardManager) Host.service(game, ZView.KeyboardManagerJNIKey);
		int children = game.view.mainLayout.getChildCount();
		// instanceCreated adds an EditText for id 42 to mainLayout on the main thread. The test
		// waits for the extra child and takes it at the old child count's index.
		keyboard.instanceCreated(42L);
		Host.until(() -> game.view.mainLayout.getChildCount() == children + 1);
		EditText field = (EditText) game.view.mainLayout.getChildAt(children);
		InputMethodManager imm = (InputMethodManager) game.getSystemService(Context.INPUT_METHOD_SERVICE);
		keyboard.showKeyboard(42L);
		Host.until(() -> shadowOf(imm).isSoftInputVisible());
		// Showing the keyboard also focuses that field, not just the soft input.
		assertTrue(field.hasFocus());
		keyboard.hideKeyboard(42L);
		Host.until(() -> !shadowOf(imm).isSoftInputVisible());

		// Text set by the engine is applied on the main thread and reported back as "changed 42
		// abc".
		keyboard.setText(42L, "abc");
		Host.until(() -> field.getText().toString().equals("abc"));
		assertTrue(Engine.calls.contains("changed 42 abc"));
		// With Engine.acceptText false, the engine turns down each edit, so "d" is not kept. The
		// newline is not added either; it reaches the engine as "return 42" instead.
		Engine.acceptText = false;
		field.append("d");
		field.append("\n");
		assertEquals("abc", field.getText().toString());
		assertTrue(Engine.calls.contains("return 42"));
		keyboard.clear(42L);
		Host.until(() -> field.getText().length() == 0);

		// Copying also goes through the main looper, hence the wait on the primary clip.
		keyboard.copyToClipboard("copied");
		Host.until(() -> "copied".equals(((ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE))
				.getPrimaryClip().getItemAt(0).getText().toString()));
		keyboard.instanceDestroyed(42L);
		// instanceDestroyed takes the field out of the layout, leaving it without a parent.
		Host.until(() -> field.getParent() == null);
	}

	@Test
	public void video() throws Exception {
		CTRMActivity game = Host.game().get();
		((ZVideoPlayer) Host.service(game, ZView.VideoPlayerJNIKey)).playVideo("intro.mp4", true);
		Intent intent = Host.nextStarted(ZVideoActivity.class);
		ZVideoActivity video = Robolectric.buildActivity(ZVideoActivity.class, intent).setup().get();
		VideoView player = (VideoView) video.findViewById(R.id.video_player);
		// The file name "intro.mp4" becomes the raw resource "intro" of the app's package, with
		// the extension dropped.
		assertEquals("android.resource://com.zaldelix.ctrm/raw/intro", shadowOf(player).getVideoURIString());
		MediaPlayer mediaPlayer = new MediaPlayer();
		// Once prepared, the player's left volume is 0; completion then finishes the video screen.
		video.onPrepared(mediaPlayer);
		assertEquals(0f, shadowOf(mediaPlayer).getLeftVolume(), 0);
		video.onCompletion(mediaPlayer);
		assertTrue(video.isFinishing());

		// Sending RESULT_OK for the video intent back to the game is what tells the engine that
		// playback finished.
		shadowOf(game).receiveResult(intent, Activity.RESULT_OK, null);
		Host.gl(game.view);
		assertEquals(Arrays.asList("playback finished"), Engine.calls);
	}

	@Test
	public void touchOrBackEndsTheVideo() {
		// Started directly with the moviePath extra. A touch down on the player and the back key
		// each end the screen, and back is reported as handled.
		Intent intent = new Intent(Host.app(), ZVideoActivity.class).putExtra("moviePath", "intro");
		ZVideoActivity touched = Robolectric.buildActivity(ZVideoActivity.class, intent).setup().get();
		touched.findViewById(R.id.video_player).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0));
		assertTrue(touched.isFinishing());
		ZVideoActivity backed = Robolectric.buildActivity(ZVideoActivity.class, intent).setup().get();
		assertTrue(backed.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(backed.isFinishing());
	}

	@Test
	public void systemInfo() {
		ZSystemInfo info = (ZSystemInfo) Host.service(Host.game().get(), ZView.SystemInfoJNIKey);
		// The id is written after the service was obtained, so getAndroidId reads it at call time.
		Settings.Secure.putString(Host.app().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		assertEquals("com.zaldelix.ctrm", info.getPackageName());
		assertEquals("1.1.3", info.getAppVersion());
		assertEquals(Build.VERSION.RELEASE, info.getOSVersionAsString());
		assertEquals(Build.MANUFACTURER, info.getDeviceManufacturer());
		assertEquals(Build.MODEL, info.getModel());
		assertEquals("a1b2c3", info.getAndroidId());
		// For pt-BR the result is "br", not "pt"; for Germany it is "de".
		Locale.setDefault(new Locale("pt", "BR"));
		assertEquals("br", ZSystemInfo.getLocaleStatic());
		Locale.setDefault(Locale.GERMANY);
		assertEquals("de", ZSystemInfo.getLocaleStatic());
	}

	@Test
	public void deadThreads() {
		Host.game();
		// The launch installed ZDeadThreadController as the default handler for uncaught
		// exceptions.
		ZDeadThreadController controller = (ZDeadThreadController) Thread.getDefaultUncaughtExceptionHandler();
		final int[] dead = { 0 };
		// A throwable whose stack frame is in com.ads.AdLoader matches "AdLoader" and runs the
		// callback once. One from com.game.Level does not match, so the count stays at 1.
		controller.setDeadable("AdLoader", () -> dead[0]++);
		Throwable matching = new RuntimeException();
		matching.setStackTrace(new StackTraceElement[] { new StackTraceElement("com.ads.AdLoader", "load", "AdLoader.java", 1) });
		controller.uncaughtException(Thread.currentThread(), matching);
		assertEquals(1, dead[0]);
		Throwable other = new RuntimeException();
		other.setStackTrace(new StackTraceElement[] { new StackTraceElement("com.game.Level", "load", "Level.java", 1) });
		controller.uncaughtException(Thread.currentThread(), other);
		assertEquals(1, dead[0]);
	}

	@Test
	public void phoneCalls() throws Exception {
		CTRMActivity game = Host.game().get();
		// What the telephony service calls once READ_PHONE_STATE is granted; Robolectric would
		// call it from listen() itself, before the view has its renderer.
		Field field = ZView.class.getDeclaredField("phoneStateListener");
		field.setAccessible(true);
		ZPhoneStateListener listener = (ZPhoneStateListener) field.get(game.view);
		// The GL round and the clear drop the start-up calls, so only the call-state changes are
		// counted.
		Host.gl(game.view);
		Engine.calls.clear();
		listener.onCallStateChanged(TelephonyManager.CALL_STATE_RINGING, "");
		Host.gl(game.view);
		// Sets are compared because the order between the engine pause and the sound pause is not
		// fixed. Ringing pauses both, and idle resumes both.
		assertEquals(new HashSet<>(Arrays.asList("pause", "sounds paused")), new HashSet<>(Engine.calls));
		Engine.calls.clear();
		listener.onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, "");
		Host.gl(game.view);
		assertEquals(new HashSet<>(Arrays.asList("resume", "sounds resumed")), new HashSet<>(Engine.calls));
	}

	@Test
	public void debugOverlay() throws Exception {
		CTRMActivity game = Host.game().get();
		ZRenderer renderer = game.view.renderer;
		// The size is set before the overlay is built, so its fields start from 800 by 480.
		renderer.width = 800;
		renderer.height = 480;
		View overlay = new ZDebugView(game, game.view.mainLayout, game.view, renderer).debugview;
		assertEquals(Build.MANUFACTURER + " " + Build.MODEL, ((TextView) overlay.findViewById(R.id.infoDeviceNameValue)).getText().toString());
		// The native heap field fills in later on the main thread; the wait ends once it shows a
		// percentage.
		Host.until(() -> ((TextView) overlay.findViewById(R.id.nativeHeapValue)).getText().toString().contains("%"));

		((Spinner) overlay.findViewById(R.id.resolutions)).setSelection(3);
		// Picking entry 3 in the resolutions list asks the engine to emulate 320x480.
		Host.until(() -> Engine.calls.contains("emulate 320x480"));
		((TextView) overlay.findViewById(R.id.height)).setText("500");
		overlay.findViewById(R.id.reset).performClick();
		Host.gl(game.view);
		assertTrue(Engine.calls.toString(), Engine.calls.contains("emulate 320x500"));
		assertEquals("reset", Engine.calls.get(Engine.calls.size() - 1));
		assertEquals("800", ((TextView) overlay.findViewById(R.id.width)).getText().toString());

		((TextView) overlay.findViewById(R.id.fps)).setText("20");
		long start = SystemClock.uptimeMillis();
		renderer.onDrawFrame(null);
		renderer.onDrawFrame(null);
		assertTrue(SystemClock.uptimeMillis() - start >= 50);
	}
}
