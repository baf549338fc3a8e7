/*
 * Each nested class replaces chosen methods of one app or platform class with bodies that append a
 * short entry to the shared call list, so tests can assert the order and arguments of engine
 * calls. reset returns the list and the answer flags to their defaults. All of this is static
 * state, so anything not reset carries over between tests.
 */
package com.zf;

import android.media.SoundPool;
import android.os.Bundle;

import com.zaldelix.ctrm.CTRMActivity;
import com.zf.ads.banner.ZAbstractAdBanner;
import com.zf.cloudstorage.ZFileStorage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Test shadows of the engine's native methods (registered in robolectric.properties): each call
 * that reaches the engine is logged in calls; the engine's answers come from backConsumed and
 * acceptText.
 */
public class Engine {
	/**
	 * Synchronized so that entries added from threads other than the test's thread are stored
	 * safely.
	 */
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * volatile so that a change made by the test is seen on whichever thread calls the shadow.
	 */
	public static volatile boolean backConsumed = true;
	public static volatile boolean acceptText = true;

	static void log(String call) {
		calls.add(call);
	}

	public static void reset() {
		calls.clear();
		backConsumed = true;
		acceptText = true;
	}

	@Implements(ZRenderer.class)
	public static class Renderer {
		@Implementation protected void nativeMenuPressed() { log("menu"); }
		@Implementation protected boolean nativeBackPressed() { log("back"); return backConsumed; }
		@Implementation protected void nativeOnPause() { log("pause"); }
		@Implementation protected void nativeOnResume() { log("resume"); }
		@Implementation protected void nativeOnDestroy() { log("destroy"); }
		/**
		 * Saving puts "k" = "v", so a restore from that bundle logs "restore v", and one from a
		 * bundle without the key logs "restore null".
		 */
		@Implementation protected void nativeSaveState(Bundle out) { out.putString("k", "v"); log("save"); }
		@Implementation protected void nativeRestoreState(Bundle in) { log("restore " + in.getString("k")); }
		@Implementation protected void nativeEmulateResolution(int w, int h) { log("emulate " + w + "x" + h); }
		@Implementation protected void nativeResetEmulatedResolution() { log("reset"); }
		/**
		 * E.g. a move of pointer 0 at (10, 20) logs "touch 2 0 10.0,20.0", since ACTION_MOVE is 2.
		 */
		@Implementation protected void nativeTouch(int action, int id, float x, float y) { log("touch " + action + " " + id + " " + x + "," + y); }
		/**
		 * Only the first value is logged, so the array needs at least one element.
		 */
		@Implementation protected void nativeSensorChanged(int type, float[] values, int rotation) { log("sensor " + type + " " + values[0] + " " + rotation); }
	}

	@Implements(ZActivities.class)
	public static class Activities {
		@Implementation protected void systemOKCancelPopupFinished(boolean ok) { log("popup " + ok); }
		@Implementation protected void systemPopupCanceled() { log("popup canceled"); }
		@Implementation protected void systemTextPopupFinished(String text) { log("text " + text); }
		@Implementation protected void systemTextPopupCancelled() { log("text cancelled"); }
		/**
		 * Both text hooks, this one and the one in Keyboard, answer from the same acceptText flag.
		 */
		@Implementation protected boolean nativeShouldChangeText(String text, String replacement, int start, int count) { return acceptText; }
	}

	@Implements(ZKeyboardManager.class)
	public static class Keyboard {
		@Implementation protected boolean nativeShouldChangeText(long ptr, String text, int pos, int length) { return acceptText; }
		@Implementation protected void nativeTextChanged(long ptr, String text) { log("changed " + ptr + " " + text); }
		@Implementation protected void nativeReturnPressed(long ptr) { log("return " + ptr); }
	}

	@Implements(ZURLLoader.class)
	public static class Loader {
		@Implementation protected void nativeAsyncLoadFinished(byte[] bytes, int request, int status) {
			// A null body is logged as "null"; otherwise the bytes are turned into text with the
			// default charset.
			log("loaded " + request + " " + status + " " + (bytes == null ? null : new String(bytes)));
		}
	}

	@Implements(ZVideoActivity.class)
	public static class Video extends ShadowActivity {
		/**
		 * Static because the shadowed method is static.
		 */
		@Implementation protected static void nativePlaybackFinished() { log("playback finished"); }
	}

	@Implements(CTRMActivity.class)
	public static class Game extends ShadowActivity {
		/**
		 * Only takeBonus is replaced; the game activity's other methods keep their real code.
		 */
		@Implementation protected void takeBonus() { log("bonus"); }
	}

	@Implements(ZFileStorage.class)
	public static class Saves {
		@Implementation protected void nativeFlush() { log("saves flushed"); }
	}

	@Implements(ZAbstractAdBanner.class)
	public static class Banner {
		@Implementation protected void nativeBannerLoaded() { log("banner loaded"); }
	}

	@Implements(ZAnalytics.class)
	public static class Analytics {
		@Implementation protected void logEcommerceEvent(String productId, String amount, String currencyCode) {
			log("ecommerce " + productId + " " + amount + " " + currencyCode);
		}
	}

	@Implements(SoundPool.class)
	public static class Sounds extends ShadowSoundPool {
		/**
		 * ZSoundPlayer's call hooks show up here as "sounds paused" and "sounds resumed".
		 */
		@Implementation protected void autoPause() { log("sounds paused"); }
		@Implementation protected void autoResume() { log("sounds resumed"); }
	}
}
