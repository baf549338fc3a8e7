/*
 * Walks the app's start chain: it builds the launcher activity, runs posted work and starts each
 * service queued by then. It then moves on to the next started activity until none is left,
 * printing each step. The last activity built is described view by view, together with any alert
 * dialog still showing and, for the game activity, its view type and keep-screen-on flag.
 */
package com.zaldelix.ctrm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.zf.ZActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: does the host's part as a device without Play services does when the app's icon is
 * tapped. It launches the manifest's launcher activity, starts each activity and service that is
 * started in turn, and prints the screen that ends in front and what it shows.
 * Run it with: mvn -q test -Dtest=LaunchExample
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {
	@Test
	public void tapAppIcon() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Binding to this action then fails, so the ads identifier client behaves as if Play
		// services were absent.
		shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity front = null;
		while (intent != null) {
			System.out.println("start " + intent.getComponent().getClassName());
			front = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			// Idling the main looper lets posted work run, and that work may queue more services
			// or activities.
			ShadowLooper.idleMainLooper();
			Intent service;
			while ((service = shadowOf(app).getNextStartedService()) != null) {
				if (service.getComponent() == null) {
					continue; // the analytics library's own, not declared by this app
				}
				System.out.println("start service " + service.getComponent().getClassName());
				Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service).create().startCommand(0, 1);
			}
			// The next started activity becomes the next step; implicit intents without a
			// component are printed by their action and skipped.
			intent = shadowOf(app).getNextStartedActivity();
			while (intent != null && intent.getComponent() == null) {
				System.out.println("system asks: " + intent.getAction());
				intent = shadowOf(app).getNextStartedActivity();
			}
		}
		System.out.println("In front: " + front.getClass().getSimpleName());
		describe(front.getWindow().getDecorView(), "  ");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("  dialog: " + shadowOf(dialog).getMessage());
		}
		if (front instanceof ZActivity) {
			// Nonzero only when the window asks to keep the screen on.
			boolean keptOn = (front.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
			System.out.println("  game screen: " + ((ZActivity) front).view.getClass().getSimpleName() + " (OpenGL ES), screen kept on: " + keptOn);
		}
	}

	/**
	 * Prints text views with their text and other leaf views by class name, and recurses into view
	 * groups without printing the groups themselves; every level uses the same indent.
	 */
	private static void describe(View view, String indent) {
		if (view instanceof TextView) {
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		} else if (!(view instanceof ViewGroup)) {
			System.out.println(indent + view.getClass().getSimpleName());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				describe(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
