/*
 * Drives the gate activity, trial timer service, payment screen, purchase storage, permission
 * handling and configuration under Robolectric, and checks which activity or service each step
 * starts. setUp zeroes the stored trial time and purchase flag before each test, and tearDown
 * clears the test payment flag, because both live in static state. Helpers launch the gate, start
 * the timer service from the intent it asks for, and advance the clock one timer tick at a time.
 */
package com.belvilio.wrapper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilio.wrapper.permissions.RequestPermissions;
import com.ninegame.payment.sdk.SDKCore;
import com.zaldelix.ctrm.CTRMActivity;
import com.zf.Host;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The trial and payment gate, from the launcher on.
 */
@RunWith(RobolectricTestRunner.class)
public class GateTest {
	/**
	 * One hour in milliseconds, the trial length that the default configuration reports.
	 */
	private static final long TRIAL = 3600000;
	private PurchaseStorage storage;

	@Before
	public void setUp() {
		Host.noPlayServices();
		storage = PurchaseStorage.getInstance(Host.app());
		storage.setTime(0);
		storage.setPurchased(false);
	}

	@After
	public void tearDown() {
		SDKCore.setPaymentMade(false);
	}

	private static UnlockActivity launch(Intent intent) {
		// setup() takes the activity through create, start and resume, so whatever it starts on
		// launch is already queued.
		return Robolectric.buildActivity(UnlockActivity.class, intent).setup().get();
	}

	private static UnlockActivity launch() {
		return launch(new Intent(Host.app(), UnlockActivity.class));
	}

	/** The next service started with this app's component, passing over the analytics library's own. */
	private static Intent nextService() {
		Intent intent;
		// Started-service intents without a component are skipped; the first one naming a class is
		// returned, or null when none remain.
		while ((intent = shadowOf(Host.app()).getNextStartedService()) != null && intent.getComponent() == null) {
		}
		return intent;
	}

	/** Starts the timer service as runTimer asks the system to. */
	private static UnlockService timerService() {
		UnlockService.runTimer(Host.app());
		Intent intent = nextService();
		// Flags 0 and start ID 1 for a single start command; the returned service can then be
		// checked for having stopped itself.
		return Robolectric.buildService(UnlockService.class, intent).create().startCommand(0, 1).get();
	}

	/** Lets the given play time pass, a timer tick at a time. */
	private static void play(long millis) {
		// One-second steps: 3000 ms makes three ticks, and 2500 would also make three, since t
		// takes 0, 1000 and 2000.
		for (long t = 0; t < millis; t += 1000) {
			ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
			for (Looper looper : ShadowLooper.getAllLoopers()) {
				// Every looper other than the main one is idled after each step, so work that
				// falls due within the advanced second runs.
				if (looper != Looper.getMainLooper()) {
					shadowOf(looper).idle();
				}
			}
		}
	}

	private static ActivityController<PaymentActivityImpl> paymentFromGate() {
		launch();
		Intent intent = Host.nextStarted(PaymentActivityImpl.class);
		ActivityController<PaymentActivityImpl> payment = Robolectric.buildActivity(PaymentActivityImpl.class, intent).setup();
		// Runs the work that the payment screen posted to the main looper during setup before the
		// caller checks results.
		ShadowLooper.idleMainLooper();
		return payment;
	}

	@Test
	public void launchGate() {
		launch();
		// With no trial time used, the gate first starts the timer service with the RUN_TIMER
		// action and then starts the game activity.
		Intent service = nextService();
		assertEquals(UnlockService.class.getName(), service.getComponent().getClassName());
		assertEquals("com.zaldelix.ctrm.RUN_TIMER", service.getAction());
		assertNotNull(Host.nextStarted(CTRMActivity.class));
	}

	@Test
	public void trialOverOpensPaymentUnlessPurchased() {
		// When the full trial is already used, no timer service starts and the payment screen
		// opens instead; after a purchase, the same state starts the game.
		storage.setTime(TRIAL);
		launch();
		assertNull(nextService());
		assertNotNull(Host.nextStarted(PaymentActivityImpl.class));
		storage.setPurchased(true);
		launch();
		assertNotNull(Host.nextStarted(CTRMActivity.class));
	}

	@Test
	public void closeExtraFinishesTheGate() {
		// close() starts the gate with a close intent; launching with that intent makes the gate
		// finish without starting anything.
		UnlockActivity.close(Host.app());
		UnlockActivity gate = launch(shadowOf(Host.app()).getNextStartedActivity());
		assertTrue(gate.isFinishing());
		assertNull(shadowOf(Host.app()).getNextStartedActivity());
	}

	@Test
	public void grantedPermissionRerunsTheGate() {
		UnlockActivity gate = launch();
		Host.nextStarted(CTRMActivity.class);
		String[] storagePermission = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
		// A denial starts nothing and isn't recorded as requested; a grant reruns the gate, which
		// starts the game and records the request.
		gate.onRequestPermissionsResult(0, storagePermission, new int[] { PackageManager.PERMISSION_DENIED });
		assertNull(shadowOf(Host.app()).getNextStartedActivity());
		assertFalse(RequestPermissions.hasRequestedPermission(gate));
		gate.onRequestPermissionsResult(0, storagePermission, new int[] { PackageManager.PERMISSION_GRANTED });
		assertNotNull(Host.nextStarted(CTRMActivity.class));
		assertTrue(RequestPermissions.hasRequestedPermission(gate));
	}

	@Test
	public void trialTimer() {
		ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
		timerService();
		play(3000);
		assertEquals(3000, storage.getTime());
		// Pausing the screen stops the count: 3000 ms played, then 5000 more while paused still
		// leaves 3000, and 2000 after resuming gives 5000.
		screen.pause();
		play(5000);
		assertEquals(3000, storage.getTime());
		screen.resume();
		play(2000);
		assertEquals(5000, storage.getTime());
	}

	@Test
	public void trialEndUnpaidStopsTimerAndOpensPayment() {
		// Starting two seconds before the limit, two ticks reach TRIAL exactly; the service stops
		// itself, the payment screen opens, and three more seconds add nothing.
		storage.setTime(TRIAL - 2000);
		UnlockService service = timerService();
		play(2000);
		assertEquals(TRIAL, storage.getTime());
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertNotNull(Host.nextStarted(PaymentActivityImpl.class));
		play(3000);
		assertEquals(TRIAL, storage.getTime());
	}

	@Test
	public void gameDestroyedStopsTimerService() {
		UnlockService service = timerService();
		ActivityController<CTRMActivity> game = Host.game();
		// Destroying the game activity must make a running timer service stop itself.
		Host.destroy(game);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void paymentUnpaid() {
		storage.setTime(TRIAL);
		PaymentActivityImpl payment = paymentFromGate().get();
		// The first child of the content view holds the waiting text as its own first child; an
		// alert then reports the unpaid result.
		ViewGroup root = (ViewGroup) ((ViewGroup) payment.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Подождите...", ((TextView) root.getChildAt(0)).getText().toString());
		assertEquals("Payment was not made", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(storage.isPurchased());
		assertNull(Host.nextStarted(CTRMActivity.class));
	}

	@Test
	public void paidByTheTestStoresPurchaseAndStartsGame() {
		storage.setTime(TRIAL);
		// With the test payment flag set, the payment screen records the purchase and starts the
		// game.
		SDKCore.setPaymentMade(true);
		paymentFromGate();
		assertTrue(storage.isPurchased());
		assertNotNull(Host.nextStarted(CTRMActivity.class));
	}

	@Test
	public void resumeWhilePayingClosesTheGate() {
		storage.setTime(TRIAL);
		ActivityController<PaymentActivityImpl> payment = paymentFromGate();
		assertNull(Host.nextStarted(UnlockActivity.class));
		// Nothing reopens the gate until the payment screen is paused and resumed; it then starts
		// the gate with EXTRA_CLOSE_ACTIVITY set to true.
		payment.pause().resume();
		Intent close = Host.nextStarted(UnlockActivity.class);
		assertTrue(close.getBooleanExtra(UnlockActivity.EXTRA_CLOSE_ACTIVITY, false));
	}

	@Test
	public void purchaseStorage() throws Exception {
		PurchaseStorage first = new PurchaseStorage(Host.app());
		assertEquals("", first.readPurchaseExternalStorage());
		first.setPurchased(true);
		first.setTime(1234);
		first.savePurchaseExternalStorage("1700000000000");

		// A second instance reads back the flag and time the first one stored, so they persist
		// beyond a single object.
		PurchaseStorage second = new PurchaseStorage(Host.app());
		assertTrue(second.isPurchased());
		assertEquals(1234, second.getTime());
		File file = new File(Environment.getExternalStorageDirectory(), "i-free_purchase/purchase_history.ph");
		// The file holds the Base64 DEFAULT encoding, which ends with a newline, and reading it
		// back decodes to the original string.
		assertEquals(Base64.encodeToString("1700000000000".getBytes(), Base64.DEFAULT), new String(Files.readAllBytes(file.toPath())));
		assertEquals("1700000000000", second.readPurchaseExternalStorage());
	}

	@Test
	public void storagePermissions() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(Host.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Write access alone isn't enough; checkPermission needs read access as well.
		assertFalse(RequestPermissions.checkPermission(activity));
		shadowOf(Host.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		assertTrue(RequestPermissions.checkPermission(activity));

		// With empty permission and result arrays, the write-storage request code leaves the
		// requested flag unset, while REQUEST_PERMISSION_ALL sets it.
		RequestPermissions.onRequestPermissionsResult(activity, RequestPermissions.REQUEST_PERMISSIONS_EXTERNAL_WRITE_STORAGE, new String[0], new int[0]);
		assertFalse(RequestPermissions.hasRequestedPermission(activity));
		RequestPermissions.onRequestPermissionsResult(activity, RequestPermissions.REQUEST_PERMISSION_ALL, new String[0], new int[0]);
		assertTrue(RequestPermissions.hasRequestedPermission(activity));
	}

	@Test
	public void trialConfiguration() throws Exception {
		// The cached instance is cleared through reflection before each getInstance, so each call
		// reads the package metadata afresh; the finally block clears it again for later tests.
		Field instance = Configuration.class.getDeclaredField("instance");
		instance.setAccessible(true);
		try {
			instance.set(null, null);
			Configuration configuration = Configuration.getInstance(Host.app());
			assertEquals(TRIAL, configuration.getTrialTimeMillis());
			assertEquals("00000000-0000-0000-0000-000000000000", configuration.getGaId());

			Bundle meta = new Bundle();
			meta.putInt("net.game.trial.TRIAL_TIME_MILLIS", 1000);
			meta.putInt("net.game.trial.TRIAL_DAY_MULTI", 3);
			meta.putString("net.game.trial.TARIFF_GROUP_NAME", "group");
			shadowOf(Host.app().getPackageManager()).getInternalMutablePackageInfo(Host.app().getPackageName()).applicationInfo.metaData = meta;
			instance.set(null, null);
			configuration = Configuration.getInstance(Host.app());
			// TRIAL_TIME_MILLIS 1000 times TRIAL_DAY_MULTI 3 gives 3000.
			assertEquals(3000, configuration.getTrialTimeMillis());
			assertEquals("group", configuration.getTariffGroupName());
			assertEquals("", configuration.getGaId());

			shadowOf(Host.app().getPackageManager()).getInternalMutablePackageInfo(Host.app().getPackageName()).applicationInfo.metaData = new Bundle();
			instance.set(null, null);
			// With metadata present but empty, the trial time reads as -1.
			assertEquals(-1, Configuration.getInstance(Host.app()).getTrialTimeMillis());
		} finally {
			instance.set(null, null);
		}
	}
}
