/*
 * Hosts one full-screen ZView, built by a subclass through createView, and passes the activity's
 * life cycle, key, sensor, result, state and intent callbacks to it. The static main flag lets
 * only the first created instance build the view, and any instance created while it is set
 * finishes at once. Only that owner, marked by isMainActivity, forwards start, stop, pause, resume
 * and destroy. onCreate sets fullscreen, warns when the system option that finishes activities is
 * on, builds the layout, installs the intent interpreter and then feeds the launch intent to the
 * view. Destroying the owner clears main and ends the process.
 */
package com.zf;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.zf.pushes.ZPushes;
import com.zf.utils.ZLog;

import java.util.Map;
import java.util.TreeMap;

public abstract class ZActivity extends FragmentActivity implements SensorEventListener {
	
	private static final String TAG = "ZActivity";
	// Set while the first created instance owns the view; later instances finish immediately.
	protected static boolean main = false; 
	// Only the activity marked as main forwards its life cycle to the view.
	protected boolean isMainActivity = false;
	
	/**
	 * On API 16 and later the system UI flags are built once into immersiveRunnable, so
	 * onWindowFocusChanged and onDialogDismiss can apply them again, and from API 19 the
	 * navigation bar is also hidden in sticky immersive mode. Older versions instead drop the
	 * title bar and set the window fullscreen flag, and immersiveRunnable stays null there, so
	 * both reapply hooks do nothing. requestWindowFeature only works before content is set, and
	 * onCreate calls this method before setContentView.
	 */
	@SuppressLint({ "InlinedApi", "NewApi" })
	private void setFullScreen() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// The new flags start from the current ones, so bits already set on the decor view are
			// kept.
			final int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
			int newUiOptions = uiOptions;
			newUiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; // hide softkeys
			newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			newUiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
			newUiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
			newUiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }

			// The flags are copied into a final local so the anonymous Runnable can capture them.
			final int uiFlags = newUiOptions;
			immersiveRunnable = new Runnable() {

				@Override
				public void run() {
					getWindow().getDecorView().setSystemUiVisibility(uiFlags);
				}
			};

			immersiveRunnable.run();
		} else {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	/**
	 * Assigned only in onCreate of the owning instance.
	 */
	public ZView view;
	
	private AbstractIntentInterpreter intentInterpreter;
	/**
	 * Subclasses build the game view here. The layout passed in is the one the returned view is
	 * then added to and set as content.
	 */
	protected abstract ZView createView(RelativeLayout layout);
	
	/**
	 * Stores the interpreter and also hands it to the view when the view already exists. Before
	 * createView has run, only the field is set.
	 */
	public void setIntentInterpreter(AbstractIntentInterpreter interpreter) {
		intentInterpreter = interpreter;
		if (view != null) {
			view.setIntentInterpreter(interpreter);
		}
	}
	
	/**
	 * Called in onCreate after the view exists. The default installs null, so readIntentData skips
	 * interpretation. Subclasses override it to supply an interpreter.
	 */
	protected void setUpIntentInterpreter() {
		setIntentInterpreter(null);
	}
	
	/**
	 * Records on ZPushes whether the intent came from a push (extra isPush) and its requestCode,
	 * which defaults to 0. If an interpreter is installed, it then asks the interpreter for a
	 * number and queues that number on the view through addEvent. Used for the launch intent and
	 * again from onNewIntent.
	 */
	private void readIntentData(Intent intent) {
		boolean isPush = intent.getBooleanExtra("isPush", false);
		ZPushes.pushType = isPush ? ZPushes.PushType.Local.ordinal() : ZPushes.PushType.None.ordinal();
		ZPushes.pushId = intent.getIntExtra("requestCode", 0);

		if (intentInterpreter != null) {
			int viewNum = intentInterpreter.processIntent(intent);
			view.addEvent(viewNum);
		}
	}

	/**
	 * Only request code 0, the code onCreate uses for the storage permission, is handled. An empty
	 * result array is treated as a cancelled request. The outcome is only logged.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		switch (requestCode) {
		case 0:
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				ZLog.i(TAG, "Permission ok: " + permissions[0] + " was " + grantResults[0]);
			}
			else if (grantResults.length > 0)
			{
				ZLog.i(TAG, "Permission failed: " + permissions[0] + " was " + grantResults[0]);
			}
			else
			{
				ZLog.i(TAG, "Permission request cancelled");
			}
			break;
		}
	}

	@SuppressLint({ "InlinedApi", "NewApi" })
	@Override  public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On API 23 and later the storage permission is checked at run time and requested with
		// code 0 if it is missing. The answer arrives in onRequestPermissionsResult.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
					== PackageManager.PERMISSION_GRANTED) {
				ZLog.i(TAG, "Permission is granted");
			} else {
				ZLog.i(TAG, "Permission WRITE_EXTERNAL_STORAGE failed");
				ActivityCompat.requestPermissions(this, new String[]{
						Manifest.permission.WRITE_EXTERNAL_STORAGE
				}, 0);
			}
		}
		
		ZLog.i(TAG, "blood-activity");
		if (main) { 
			// Another instance already owns the view
			ZLog.i(TAG, "destroing half-blood-activity");
			// Returning here leaves view null and isMainActivity false, so the life-cycle
			// forwarders skip this instance.
			finish();
			return;
		}
		
		setFullScreen();
		
		tryShowDontKeepActivitiesPopup();
		
		// Both flags are set before the view exists. main keeps later instances out until
		// onDestroy clears it.
		isMainActivity = true;
		main = true;
		
		RelativeLayout mainLayout = new RelativeLayout(this);
		
		view = createView(mainLayout);
		// Runs after createView so that setIntentInterpreter can pass the interpreter on to the
		// view.
		setUpIntentInterpreter();

		mainLayout.addView(view);
		// Read only after the view and the interpreter exist, because readIntentData may call
		// view.addEvent.
		readIntentData(getIntent());

		setContentView(mainLayout);
		
		Window window = getWindow();
		if (window != null) {
			window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		
		// The hardware volume keys then adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	/**
	 * The immersive flags are applied again each time the window regains focus.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && immersiveRunnable != null) {
			immersiveRunnable.run();
		}
	}
	
	/**
	 * Returning false stops the search UI from opening.
	 */
	@Override  public boolean onSearchRequested() {
		return false;  
	}
	
	@Override  public void onStart() {
		super.onStart();
		if (isMainActivity)
		{
			view.onStart();
		}
	}

	@Override  public void onStop() {
		super.onStop();
		if (isMainActivity)
		{
			view.onStop();
		}
	}
	
	/**
	 * The view is paused before the superclass call, the reverse of onResume, which calls super
	 * first.
	 */
	@Override  public void onPause() {
		if (isMainActivity)
		{
			view.onPause();
		}
		super.onPause();
	}
	
	@Override  public void onResume() {
		super.onResume();
		if (isMainActivity)
		{
			view.onResume();
		}
	}

	/**
	 * Back and menu act on key release, and search is consumed and ignored. Any other key gets the
	 * default handling. onKeyDown consumes the same three keys, so no default action runs when
	 * they are pressed.
	 */
	@Override public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
		boolean handled = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: view.onBackPressed(); break;
		case KeyEvent.KEYCODE_MENU: view.onMenuPressed(); break;
		case KeyEvent.KEYCODE_SEARCH: break;
		default: handled = super.onKeyUp(keyCode, keyEvent); break;
		}
		return handled;
	}
	
	@Override public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		boolean handled = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: break;
		case KeyEvent.KEYCODE_MENU: break;
		case KeyEvent.KEYCODE_SEARCH: break;
		default: handled = super.onKeyDown(keyCode, keyEvent); break;
		}
		return handled;
	}
	
	@Override public boolean onGenericMotionEvent(MotionEvent e) {
		return super.onGenericMotionEvent(e);
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		// Each reading is passed on together with the current display rotation.
		view.onSensorChanged(event, getWindowManager().getDefaultDisplay().getRotation());
	}
	
	/**
	 * For the owner, main is cleared and the view is destroyed before the superclass call. After
	 * that call the view finishes its jobs, pending finalizers run and the process exits with
	 * status 0. Instances that are not the owner only run the superclass call.
	 */
	@Override
	protected void onDestroy() {
		if (isMainActivity) {
			main = false;
			ZLog.i(TAG, "blood-activity destroyed");
			view.onDestroy();
		}
		super.onDestroy();
		if (isMainActivity) {
			view.finishJobs();
			System.runFinalization();
			System.exit(0);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The video request code marks the end of video playback. The native callback is handed to
		// view.queueEvent rather than called here.
		if (requestCode == ZVideoPlayer.PLAY_VIDEO_REQUEST) {
			view.queueEvent(new Runnable() {				
				@Override
				public void run() {
					ZVideoActivity.nativePlaybackFinished();
				}
			});
		}
		
		// Every result, including the video one, is also passed to the view.
		view.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Only the view writes into the bundle, and the superclass method is not called.
	 */
	@Override protected void onSaveInstanceState(Bundle state) {
		view.saveState(state);
	}
	
	@Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// An empty bundle holds nothing to restore, so the view is not called.
		if (!savedInstanceState.isEmpty()) {
			view.restoreState(savedInstanceState);
		}
	}
	
	@Override protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Push fields and interpreter events are updated the same way as at launch.
		readIntentData(intent);
	}

	/**
	 * Re-applies the fullscreen flags shortly after a dialog is dismissed.
	 */
	private Runnable immersiveRunnable = null;
	/**
	 * The flags are posted to the decor view 500 ms later instead of being run at once. Below API
	 * 16 immersiveRunnable is null and nothing happens.
	 */
	public void onDialogDismiss() {
		if (immersiveRunnable != null) {
			getWindow().getDecorView().postDelayed(immersiveRunnable, 500);
		}
	}
	
	/**
	 * Picks the title and message by the language code from ZSystemInfo and falls back to en when
	 * that code has no title. Both maps hold the same keys, so the message lookup finds the same
	 * language. A dismiss-only dialog appears when the system setting that finishes every activity
	 * is non-zero. That setting is read from Settings.Global on API 17 and later and from
	 * Settings.System before that.
	 */
	@SuppressLint({ "InlinedApi", "NewApi" })
	private void tryShowDontKeepActivitiesPopup() {
		Map<String, String> titles = new TreeMap<String, String>();
		titles.put("en", "Warning");
		titles.put("ru", "Внимание");
		titles.put("fr", "Attention ");
		titles.put("de", "Warnung");
		titles.put("ko", "경고");
		titles.put("zh", "警告");
		titles.put("ja", "警告");
		titles.put("es", "¡Advertencia!");
		titles.put("it", "Attenzione");
		titles.put("nl", "Let op");
		titles.put("br", "Aviso");
		titles.put("tr", "Uyarı");
		titles.put("he", "אזהרה");
		titles.put("ar", "تحذير");
		
		
		Map<String, String> messages = new TreeMap<String, String>();
		messages.put("en", "Please disable the \"Do not keep activities\" option in the device settings (Settings -> Developer options -> Do not keep activities).");
		messages.put("ru", "В настройках устройства выключите параметр «Не сохранять операции» (Настройки -> Параметры разработчика -> Не сохранять операции).");
		messages.put("fr", "Désactivez l'option \"Ne pas garder les activités\" dans les paramètres de l'appareil (Paramètres -> Options pour les développeurs -> Ne pas conserver activités).");
		messages.put("de", "Bitte deaktivieren Sie die \"Aktivitäten nicht beibehalten\"-Option in den Einstellungen des Geräts (Einstellungen -> Entwickleroptionen -> Aktionen nicht speichern).");
		messages.put("ko", "장치 설정에서 “액티비티 유지 안함” 옵션을 비활성화시키세요 (설정 -> 개발자 옵션 -> 액티비티 유지 안함)");
		messages.put("zh", "请在设备设置里取消“不要保存活动”选项 （设置－＞开发商选项－＞不要保存活动）。");
		messages.put("ja", "端末の設定の「アクティビティを保持しない」オプションを無効にしてください (「設定」→「開発者向けオプション」→「アクティビティを保持しない」)。");
		messages.put("es", "Deshabilita la opción \"No mantener actividades\" en los ajustes del dispositivo (Ajustes -> Opciones del desarrollo -> Destruir actividades).");
		messages.put("it", "Disattiva l'opzione \"Non conservare le attività\" nelle impostazioni del dispositivo (Impostazioni -> Opzioni sviluppatore -> Non conservare attività).");
		messages.put("nl", "Schakel de optie 'Activiteiten niet opslaan' uit in de apparaatinstellingen (Instellingen -> Opties voor ontwikkelaars -> Activiteiten niet opslaan).");
		messages.put("br", "Desative a opção \"Não manter atividades\" nas configurações do dispositivo (Configurações -> Opções do desenvolvedor -> Não manter atividades).");
		messages.put("tr", "Cihaz ayarlarında (Ayarlar -> Geliştirici seçenekleri -> Etkinlikleri saklama) \"Etkinlikleri saklama\" seçeneğini lütfen devre dışı bırakın.");
		messages.put("he", "בטל את האפשרות \"אל תשמור פעילויות\" בהגדרות המכשיר (הגדרות > אפשרויות מפתח > אל תשמור פעילויות).");
		messages.put("ar", "الرجاء تعطيل الخيار \"عدم الاحتفاظ بالأنشطة\" في إعدادات الجهاز (الإعدادات -> خيارات المطور -> عدم الاحتفاظ بالأنشطة).");
		
		String lang = ZSystemInfo.getLocaleStatic();
		if (!titles.containsKey(lang)) {
			lang = "en";
		}
		
		int dontKeep = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        	dontKeep = Settings.Global.getInt(getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0);
        } else {
        	dontKeep = Settings.System.getInt(getContentResolver(), Settings.System.ALWAYS_FINISH_ACTIVITIES, 0);
        }
        if (dontKeep != 0) {
        	new AlertDialog.Builder(this)
        	.setTitle(titles.get(lang))
    			.setMessage(messages.get(lang))
    			.setNeutralButton("Ok", null)
    			.show();
        }
	}
}
