/*
 * Static helpers the tests use in place of the device and system around the game. game builds the
 * activity with fresh static state, and service reads a registered object from the view's
 * jniManager. gl and until wait for the GL thread and the main looper, and nextStarted reads the
 * intents the app started. destroy ends the game with System.exit turned into an exception.
 */
package com.zf;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.zaldelix.ctrm.CTRMActivity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * What the tests do in the host's place: the device without Play services, the game's launch,
 * waiting for the GL thread and the main looper, and keeping System.exit from ending the JVM.
 */
public class Host {
	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static void noPlayServices() {
		// Declaring the action unbindable makes a bind to the advertising-id service fail, as on a
		// device without those services.
		shadowOf(app()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
	}

	/**
	 * Launches the game as the gate does; the instance of an earlier test no longer owns the view.
	 */
	public static ActivityController<CTRMActivity> game(Intent intent) {
		// Without this reset the new activity would take itself for a second instance, finish and
		// build no view, as GameTest.gameScreen shows.
		ZActivity.main = false;
		// Clears the engine calls and flags so that each test sees only its own.
		Engine.reset();
		ActivityController<CTRMActivity> game = Robolectric.buildActivity(CTRMActivity.class, intent).setup();
		// Drops what the launch itself started, so nextStarted in a test finds only the intents
		// the test caused.
		shadowOf(app()).clearNextStartedActivities();
		return game;
	}

	public static ActivityController<CTRMActivity> game() {
		return game(new Intent(app(), CTRMActivity.class));
	}

	/** The next activity started with the given class, passing over the others. */
	public static Intent nextStarted(Class<?> activity) {
		Intent intent;
		// Reads the queue in order and discards intents for other classes on the way. Discarded
		// ones are gone for later calls, and null comes back when none matches.
		while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName())) {
				return intent;
			}
		}
		return null;
	}

	public static Object service(ZActivity activity, String key) {
		return activity.view.jniManager.get(key);
	}

	/** Waits until what was queued on the GL thread before this call has run. */
	public static void gl(ZView view) throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		// The GL thread runs queued events in order, so when this one runs, everything queued
		// before it has already run.
		view.queueEvent(new Runnable() {
			public void run() {
				done.countDown();
			}
		});
		if (!done.await(10, TimeUnit.SECONDS)) {
			fail("GL thread did not run");
		}
	}

	/** Runs the main looper until the condition holds. */
	public static void until(BooleanSupplier condition) throws InterruptedException {
		// Up to 1000 rounds with a 10 ms sleep, about 10 s plus idle time. Each round idles the
		// main looper before the check, so work posted from background threads between rounds gets
		// run.
		for (int i = 0; i < 1000; i++) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("condition not met");
	}

	/**
	 * Ends the game as the system does. ZActivity.onDestroy then ends the process: a security
	 * manager makes that System.exit throw instead, and the throw is what ends the destroy here.
	 */
	public static void destroy(ActivityController<? extends ZActivity> game) {
		// host.NoExit makes System.exit throw SecurityException; the finally removes it so that
		// later tests run without it.
		System.setSecurityManager(new host.NoExit());
		try {
			game.pause().stop().destroy();
			// fail throws AssertionError, which the catch below does not take, so a destroy that
			// returns normally fails the test.
			fail("the process was not ended");
		} catch (SecurityException e) {
			// System.exit(0), blocked
		} finally {
			System.setSecurityManager(null);
		}
	}
}
