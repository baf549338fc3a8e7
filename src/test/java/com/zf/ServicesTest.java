/*
 * Tests the services that ZActivities and the other registered objects offer the engine, taken
 * from a launched game, along with the screens and receivers they start. Helpers prepare the
 * device: handler adds an app that takes given links, and running sets the one process the
 * activity manager reports. latestDialog idles the main looper before reading the newest dialog,
 * so work queued there by the call has run. Results sent back to the engine are checked in
 * Engine.calls after a GL round, and notifications, alarms and started intents through Robolectric
 * shadows.
 */
package com.zf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Vibrator;
import android.webkit.WebView;
import android.widget.EditText;

import com.zaldelix.ctrm.CTRMActivity;
import com.zaldelix.ctrm.R;
import com.zf.ads.banner.ZAbstractAdBanner;
import com.zf.ads.interstitial.CycleSwitchInterstitial;
import com.zf.ads.interstitial.ZAdInterstitial;
import com.zf.analytics.InstallReceiver;
import com.zf.pushes.LocalPushBroadcastReceiver;
import com.zf.pushes.ZPushesLocalScheduler;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The services the view registers for the engine, taken from the running game.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
	private static ZActivities activities(CTRMActivity game) {
		return (ZActivities) Host.service(game, ZView.ActivitiesJNIKey);
	}

	private static AlertDialog latestDialog() {
		ShadowLooper.idleMainLooper();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** An app that opens the given action and schemes, so that such links are callable. */
	private static void handler(String action, String... schemes) {
		ShadowPackageManager pm = shadowOf(Host.app().getPackageManager());
		// The component name comes from the action with dots replaced, so VIEW and com.game.OPEN
		// get distinct activities.
		ComponentName component = new ComponentName("com.other", "com.other." + action.replace('.', '_'));
		pm.addActivityIfNotPresent(component);
		IntentFilter filter = new IntentFilter(action);
		// With both default and browsable categories, implicit links started with either category
		// resolve to this filter. A filter with no schemes matches only intents without data.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addCategory(Intent.CATEGORY_BROWSABLE);
		for (String scheme : schemes) {
			filter.addDataScheme(scheme);
		}
		pm.addIntentFilterForActivity(component, filter);
	}

	private static Intent nextStarted() {
		return shadowOf(Host.app()).getNextStartedActivity();
	}

	/** The process of the given name is the one running on the device. */
	private static void running(CTRMActivity game, String processName) {
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		process.processName = processName;
		// Replaces the whole list, so only this process counts as running.
		shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
	}

	/** The game's analytics, with one bit a service as the engine sets them. */
	private static ZAnalytics analytics() {
		ZAnalytics analytics = (ZAnalytics) Host.service(Host.game().get(), ZView.AnalyticsJNIKey);
		// In these tests ecommerce events need 32, the sixth value, among their bits, while level
		// events use 1.
		analytics.initEnum(1, 2, 4, 8, 16, 32, 64);
		return analytics;
	}

	private static Map<String, String> purchase() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", "hints");
		// The ecommerce entry reads id, price and currency in that order: "ecommerce hints 0.99
		// USD".
		params.put("price", "0.99");
		params.put("currency", "USD");
		return params;
	}

	@Test
	public void popups() throws Exception {
		CTRMActivity game = Host.game().get();
		activities(game).showOKCancelPopup("Title", "Text", "Yes", "No");
		AlertDialog dialog = latestDialog();
		assertEquals("Title", shadowOf(dialog).getTitle().toString());
		assertEquals("Text", shadowOf(dialog).getMessage().toString());
		// The cancel label goes on the negative button.
		assertEquals("No", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		activities(game).showPopup("Title", "Text");
		latestDialog().cancel();
		activities(game).showOKCancelPopup("Title", "Text", "Yes", "No");
		latestDialog().cancel();
		ShadowLooper.idleMainLooper();
		Host.gl(game.view);
		// The positive button gives true; cancelling a plain popup or an OK/Cancel one gives
		// false, in the order shown.
		assertEquals(Arrays.asList("popup true", "popup false", "popup false"), Engine.calls);
	}

	@Test
	public void typedTextIsCheckedByTheEngine() throws Exception {
		CTRMActivity game = Host.game().get();
		activities(game).showTextInputPopup("Name", "hint", "", ZActivities.POPUP_NORMAL, null, "Cancel");
		AlertDialog dialog = latestDialog();
		EditText input = (EditText) shadowOf(dialog).getView();
		// Each edit is put to the engine: "ab" is accepted, and "c" is turned down once
		// Engine.acceptText is false.
		input.append("ab");
		Engine.acceptText = false;
		input.append("c");
		assertEquals("ab", input.getText().toString());
		// No OK label was passed, and the positive button reads "Ok".
		assertEquals("Ok", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Host.gl(game.view);
		// Confirming sends the text as the field holds it.
		assertEquals(Arrays.asList("text ab"), Engine.calls);
	}

	@Test
	public void hideAllPopupsDismissesTheTrackedOnes() {
		CTRMActivity game = Host.game().get();
		activities(game).showPopup("One", "");
		AlertDialog first = latestDialog();
		activities(game).showOKCancelPopup("Two", "", "Yes", "No");
		AlertDialog second = latestDialog();
		activities(game).showAssert("x != y");
		AlertDialog assertion = latestDialog();
		assertEquals("x != y", shadowOf(assertion).getMessage().toString());
		// Plain and OK/Cancel popups are dismissed, but the assert dialog stays.
		activities(game).hideAllPopups();
		assertFalse(first.isShowing());
		assertFalse(second.isShowing());
		assertTrue(assertion.isShowing());
	}

	@Test
	public void sharingMailStartExitAndVibration() {
		CTRMActivity game = Host.game().get();
		ZActivities activities = activities(game);
		activities.share("Share", "Subject", "Body");
		// Sharing starts a chooser; the SEND intent is its EXTRA_INTENT, with the body as
		// EXTRA_TEXT.
		Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Body", send.getStringExtra(Intent.EXTRA_TEXT));
		activities.openMailComposer("a@b.c", "Hi");
		Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		// The address is the mailto part of the data.
		assertEquals("a@b.c", mail.getData().getSchemeSpecificPart());
		assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		activities.start(WebViewActivity.class);
		assertEquals(WebViewActivity.class.getName(), nextStarted().getComponent().getClassName());

		running(game, "com.other");
		// The name must match exactly: with com.other running, com.other.app does not count.
		assertTrue(activities.isRunning("com.other"));
		assertFalse(activities.isRunning("com.other.app"));

		Vibrator vibrator = (Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE);
		// enableVibrator starts the vibrator and disableVibrator stops it; exit finishes the
		// activity.
		activities.enableVibrator();
		assertTrue(shadowOf(vibrator).isVibrating());
		activities.disableVibrator();
		assertFalse(shadowOf(vibrator).isVibrating());
		activities.exit();
		assertTrue(game.isFinishing());
	}

	@Test
	public void openUrlPicksTheIntentByLinkKind() {
		CTRMActivity game = Host.game().get();
		ZActivities activities = activities(game);
		handler(Intent.ACTION_VIEW, "https", "fb", "viber");
		handler("com.game.OPEN");

		// No app takes mailto, so nothing is started.
		activities.openUrl("mailto:nobody");
		assertNull(nextStarted());
		activities.openUrl("https://example.com/page");
		assertEquals("https://example.com/page", nextStarted().getDataString());
		activities.openUrl("https://www.youtube.com/watch?v=abcdefghijk");
		assertEquals("https://www.youtube.com/watch?v=abcdefghijk", nextStarted().getDataString());

		activities.openUrl("https://www.facebook.com/12345");
		assertEquals("https://www.facebook.com/12345", nextStarted().getDataString());
		running(game, "com.facebook.katana");
		activities.openUrl("https://www.facebook.com/12345");
		assertEquals("fb://page/12345", nextStarted().getDataString());

		// Such links go out with the browsable category and a new task.
		activities.openUrl("viber://forward?text=hi");
		Intent viber = nextStarted();
		assertTrue(viber.hasCategory(Intent.CATEGORY_BROWSABLE));
		assertNotEquals(0, viber.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

		activities.openUrl("intent://com.game.OPEN?level=3&broken");
		Intent custom = nextStarted();
		assertEquals("com.game.OPEN", custom.getAction());
		assertEquals("3", custom.getStringExtra("level"));
		assertEquals(1, custom.getExtras().size());

		// Asset pages open in WebViewActivity.
		activities.openUrl("file:///android_asset/help.html");
		assertEquals(WebViewActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void webPageScreen() {
		CTRMActivity game = Host.game().get();
		// WebViewActivity.start only starts the screen; the URL is loaded when the screen is
		// built.
		WebViewActivity.start(game, "file:///android_asset/help.html");
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, nextStarted()).setup().get();
		assertEquals("file:///android_asset/help.html", shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
		WebViewActivity.start(game, "");
		WebViewActivity blank = Robolectric.buildActivity(WebViewActivity.class, nextStarted()).setup().get();
		// An empty URL loads nothing, and the screen stays open.
		assertNull(shadowOf((WebView) blank.findViewById(R.id.web_view)).getLastLoadedUrl());
		assertFalse(blank.isFinishing());
	}

	@Test
	public void localNotifications() {
		ActivityController<CTRMActivity> controller = Host.game();
		// Paused first, because a push received while the game is in front is dropped, as the next
		// test shows.
		controller.pause();
		ZPushesLocalScheduler scheduler = (ZPushesLocalScheduler) Host.service(controller.get(), ZView.PushLocalSchedulerJNIKey);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE));
		NotificationManager notifications = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The alarm is checked against now plus 55000 ms; for the 60 scheduled, that leaves 5 s
		// for time passed since the call.
		scheduler.schedule(3, "Come back", 60, true);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertTrue(alarm.triggerAtTime > System.currentTimeMillis() + 55000);

		// Runs the alarm's saved intent through the receiver by hand, as the alarm would.
		new LocalPushBroadcastReceiver().onReceive(Host.app(), shadowOf(alarm.operation).getSavedIntent());
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("CTRM", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Come back", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The true passed when scheduling gives the default sound; the next test shows playSounds
		// false leaving it off.
		assertNotEquals(0, notification.defaults & Notification.DEFAULT_SOUND);
		// The content intent carries the request code and isPush, the extras GameTest.intents
		// launches with.
		Intent launch = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(3, launch.getIntExtra("requestCode", -1));
		assertTrue(launch.getBooleanExtra("isPush", false));

		// Cancelling by the same code removes the alarm, and removeAllNotifications clears what
		// was posted.
		scheduler.cancel(3);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		scheduler.removeAllNotifications();
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
	}

	@Test
	public void notificationTitleSoundAndAppInFront() {
		ActivityController<CTRMActivity> controller = Host.game();
		NotificationManager notifications = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The title and message come from these extras.
		Intent push = new Intent().putExtra("title", "News").putExtra("message", "Text").putExtra("playSounds", false);
		new LocalPushBroadcastReceiver().onReceive(Host.app(), push);
		// While the game is resumed, nothing is posted.
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
		controller.pause();
		new LocalPushBroadcastReceiver().onReceive(Host.app(), push);
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("News", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(0, notification.defaults & Notification.DEFAULT_SOUND);
	}

	@Test
	public void installReferrer() {
		Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER")
				.putExtra("referrer", "utm_source=store&utm_medium=banner&utm_campaign=winter&broken");
		new InstallReceiver().onReceive(Host.app(), referrer);
		Map<String, String> params = new InstallReceiver().getInstallParams(Host.app());
		// The expected string lists the keys in the order the returned map gives them.
		assertEquals("{utm_campaign=winter, utm_medium=banner, utm_source=store}", params.toString());
		ZAnalytics analytics = (ZAnalytics) Host.service(Host.game().get(), ZView.AnalyticsJNIKey);
		// A game launched afterwards reads the stored referrer values back through its analytics
		// service.
		assertEquals("store", analytics.getOption("utm_source"));
	}

	@Test
	public void analyticsEvents() {
		ZAnalytics analytics = analytics();
		analytics.logEvent("level_won", 1);
		// A plain event with bit 1 is logged under the Analytics tag.
		assertEquals("Event fired: level_won", ShadowLog.getLogsForTag("Analytics").get(0).msg);
		Map<String, String> params = purchase();
		analytics.logEvent("ecommerce", params, 32);
		assertEquals(Arrays.asList("ecommerce hints 0.99 USD"), Engine.calls);
	}

	@Test
	public void ecommerceNeedsTheGoogleMaskAndAllParams() {
		ZAnalytics analytics = analytics();
		Map<String, String> params = purchase();
		// Mask 1 lacks the 32 bit, and without currency the params are incomplete, so neither call
		// reaches the engine.
		analytics.logEvent("ecommerce", params, 1);
		params.remove("currency");
		analytics.logEvent("ecommerce", params, 32);
		assertTrue(Engine.calls.isEmpty());
	}

	/** An ad network that shows when it has an ad. */
	static class Ad extends ZAdInterstitial {
		final String name;
		/**
		 * show succeeds, and counts, only when hasAd is set.
		 */
		boolean hasAd;
		int shown;

		Ad(String name, boolean hasAd) {
			this.name = name;
			this.hasAd = hasAd;
		}

		@Override
		public String name() {
			return name;
		}

		@Override
		public boolean show(int kind, Map<String, String> params) {
			if (hasAd) {
				shown++;
			}
			return hasAd;
		}
	}

	@Test
	public void ads() {
		CTRMActivity game = Host.game().get();
		CycleSwitchInterstitial ads = game.view.adInterstitial;
		Ad a = new Ad("A", false), b = new Ad("B", true), c = new Ad("C", true);
		ads.add(a);
		ads.add(b);
		ads.add(c);
		Map<String, String> params = new HashMap<String, String>();
		// Rotation starts from the network that last showed. a has none, so b shows, then b again
		// (2). With b empty c shows, and once b has ads again c still shows, ending at 2.
		assertTrue(ads.show(ZAdInterstitial.FULLSCREEN_AD_ANY, params));
		assertTrue(ads.show(ZAdInterstitial.FULLSCREEN_AD_ANY, params));
		assertEquals(2, b.shown);
		b.hasAd = false;
		assertTrue(ads.show(ZAdInterstitial.FULLSCREEN_AD_ANY, params));
		b.hasAd = true;
		assertTrue(ads.show(ZAdInterstitial.FULLSCREEN_AD_ANY, params));
		assertEquals(2, c.shown);

		// A comma-separated list of names, matched regardless of case. x is unknown and a has no
		// ad, so the first call gives false; in the second, b shows and reaches 3.
		assertFalse(ads.showSpecific("x, a", params));
		assertTrue(ads.showSpecific("x, b", params));
		assertEquals(3, b.shown);
		// Removing a name that is already gone gives false, leaving two networks.
		assertTrue(ads.removeInterstitial("b"));
		assertFalse(ads.removeInterstitial("b"));
		assertEquals(2, ads.size());

		ZActivities activities = activities(game);
		// The flag set through activities is read back through the game as well.
		ZAdInterstitial.disableAds(activities);
		assertFalse(ZAdInterstitial.isAdEnabled(game));
		ZAdInterstitial.enableAds(activities);
		assertTrue(ZAdInterstitial.isAdEnabled(activities));

		// A loaded banner is reported to the engine.
		new ZAbstractAdBanner().bannerLoaded();
		assertEquals(Arrays.asList("banner loaded"), Engine.calls);
	}
}
