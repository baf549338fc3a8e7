/*
 * Stand-in for the payment SDK of this billing flavour: a billing service, which no registry
 * serves and which is not rebuilt here. It lets the payment screen run and answers unpaid: pay()
 * reports an error unless a test's own call to setPaymentMade(true) has marked the payment made.
 * Nothing in the app sets it. Answers arrive on the main thread, after the call returns, as a
 * real SDK's do.
 */
package com.ninegame.payment.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public class SDKCore {
	public static final int TYPE_INITIALISED = 100;
	public static final int TYPE_PAID = 101;
	private static final String PRODUCT_ID = "full_version";

	private static boolean paymentMade = false;

	/** For tests only: whether the next payment goes through. */
	public static void setPaymentMade(boolean made) {
		paymentMade = made;
	}

	public static void initSDK(Activity activity, Intent intent, final SDKCallbackListener listener) {
		answer(new Runnable() {
			@Override
			public void run() {
				listener.onSuccessful(0, new Response(TYPE_INITIALISED, null, 0));
			}
		});
	}

	public static List<Product> getProductList() {
		return Collections.singletonList(new Product(PRODUCT_ID));
	}

	public static void pay(Activity activity, final Intent intent, final SDKCallbackListener listener) throws JSONException {
		if (!paymentMade) {
			answer(new Runnable() {
				@Override
				public void run() {
					listener.onErrorResponse(new SDKError("Payment was not made"));
				}
			});
			return;
		}
		final JSONObject data = new JSONObject();
		data.put("PRO_NAME", intent.getStringExtra("app_name"));
		data.put("PRO_ID", intent.getStringExtra("product_id"));
		data.put("PRO_TYPE", "1");
		answer(new Runnable() {
			@Override
			public void run() {
				listener.onSuccessful(0, new Response(TYPE_PAID, data.toString(), 1));
			}
		});
	}

	public static void exitSDK(Activity activity) {
	}

	private static void answer(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
