package com.zf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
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

import java.util.Arrays;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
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
	@After
	public void tearDown() {
		Locale.setDefault(Locale.US);
		ZPushes.pushType = 0;
		ZPushes.pushId = 0;
	}

	@Test
	public void j07_gameScreen() {
		CTRMActivity game = Host.game().get();
		assertTrue(game.view instanceof CTRMView);
		assertTrue(game.view.renderer instanceof CTRMRenderer);
		for (String key : Arrays.asList(ZView.LoaderJNIKey, ZView.URLLoaderJNIKey, ZView.KeyboardManagerJNIKey,
				ZView.EventDispatcherJNIKey, ZView.SoundPlayerJNIKey, ZView.VideoPlayerJNIKey, ZView.ActivitiesJNIKey,
				ZView.SystemInfoJNIKey, ZView.PreferencesJNIKey, ZView.SaveManagerJNIKey, ZView.AnalyticsJNIKey,
				ZView.FontGeneratorFactoryJNIKey, ZView.ReviewRequestJNIKey, ZView.PushLocalScheduler,
				ZView.CloudplayerJNIKey, "renderer")) {
			assertNotNull(key, Host.service(game, key));
		}
		assertEquals(21f, ZFontConfigs.getConfig(ZFontConfigs.FONT.BIG, 320).size, 0);
		assertEquals(54.5f, ZFontConfigs.getConfig(ZFontConfigs.FONT.SMALL, 1024).size, 0);
		assertNotEquals(0, game.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
		assertNotEquals(0, game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);

		CTRMActivity second = org.robolectric.Robolectric.buildActivity(CTRMActivity.class).setup().get();
		assertTrue(second.isFinishing());
		assertNull(second.view);
	}

	@Test
	public void j07_dontKeepActivitiesWarningInDeviceLanguage() {
		Settings.Global.putInt(Host.app().getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 1);
		String[][] cases = { { "ru", "Внимание" }, { "pt", "Aviso" }, { "fi", "Warning" } };
		for (String[] c : cases) {
			Locale.setDefault(new Locale(c[0]));
			Host.game();
			assertEquals(c[1], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		}
	}

	@Test
	public void j08_lifeCycleAndInput() throws Exception {
		ActivityController<CTRMActivity> controller = Host.game();
		CTRMActivity game = controller.get();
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
		assertEquals(Arrays.asList("pause", "resume", "pause", "resume", "pause", "resume"), Engine.calls);
		Engine.calls.clear();

		game.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		game.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 20f, 0));
		game.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { 1f, 2f, 3f }).build());
		Bundle state = new Bundle();
		controller.saveInstanceState(state);
		Host.gl(game.view);
		assertTrue(Engine.calls.toString(), Engine.calls.containsAll(Arrays.asList("menu", "touch 0 10.0,20.0", "sensor 1 1.0 0", "save")));
	}
}
