/*
 * Analytics front end whose calls only write log lines through ZLog, some after testing a bitmask
 * of target services. initEnum sets the bit value for each service, and logEvent tests those
 * values against the analyticsArr mask. Until initEnum runs the values are 0, so no service branch
 * is taken. The constructor fills superprops with app, package, version and market entries, partly
 * from ZSystemInfo. The life-cycle hooks are empty.
 */
package com.zf;

import android.app.Activity;
import android.content.Context;

import com.zf.utils.ZLog;
import com.zf.utils.ZUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

public class ZAnalytics implements ZLifecycle {
	protected String TAG = "Analytics";
	protected Activity activity;
	protected ZPreferences prefs;
	protected Context app;
	protected JSONObject superprops;
	
	/**
	 * Bit values for each analytics service, set by initEnum. A call targets a service when that
	 * service's bit is set in its analyticsArr argument.
	 */
	protected int FLURRY;
	protected int MIXPANEL;
	protected int PIXAPI;
	protected int APPSFLYER;
	protected int FACEBOOK;
	protected int GOOGLE;
	protected int WIZZO;
	
	private Map<String, String> conversionData;
	private ThreadPoolExecutor longFunctionsExecutor = ZUtils.executor(1, 1);
	private final AtomicReference<Map<String, String>> conversionDataAtomic = new AtomicReference<Map<String, String>>();
	
	public ZAnalytics(Activity activity, ZSystemInfo systemInfo,
			ZPreferences prefs) {
		
		superprops = new JSONObject();

		this.activity = activity;
		this.app = activity.getApplicationContext();
		this.prefs = prefs;
		
		// A JSONException stops filling at the failing key. It is printed, and construction
		// continues.
		try {
			superprops.put("app", "Cut the Rope Magic");
			superprops.put("package", systemInfo.getPackageName());
			superprops.put("version", systemInfo.getAppVersion());
			superprops.put("market", "google");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	String getOption(String key) {
		return prefs.getStringForKey(key);
	}
	
	public void onStart() {
	}
	
	public void onStop() {
	}
	
	@Override public void	zOnResume() {
    }
	@Override public void	zOnPause() {
    }
	@Override public void	zOnDestroy() {
    }
	
	public void initEnum(int flurryenum, int mixpanelenum, int pixapienum, int appsflyer, int facebook, int google, int  wizzo)
	{
		FLURRY = flurryenum;
		MIXPANEL = mixpanelenum;
		PIXAPI = pixapienum;
		APPSFLYER = appsflyer;
		FACEBOOK = facebook;
		GOOGLE = google;
		WIZZO = wizzo;
	}

	public void logEvent(String eventName, int analyticsArr) {
		ZLog.i(TAG, "Event fired: " + eventName);
		
		// A set bit makes the AND non-zero. For example, FLURRY = 1 with mask 5 (binary 101) gives
		// 1 and the test passes, while mask 4 gives 0.
		if ((FLURRY & analyticsArr) >= 1)
		{
			
		}
	}
	
	public void logEvent(final String eventName, final Map<String, String> params, final int analyticsArr) {
		ZLog.i(TAG, "Event logged (with params): " + eventName);
		
		if ((FLURRY & analyticsArr) >= 1)
		{
			
		}
		if ((GOOGLE & analyticsArr) >= 1)
		{		
			// Only an event named ecommerce that carries all three params, id, price and currency,
			// reaches logEcommerceEvent. A missing key only logs a message. params must not be
			// null on this path.
			if (eventName.equals("ecommerce"))
			{
				String productId = params.get("id");
				String amount = params.get("price");
				String currency = params.get("currency");
				if (productId == null || amount == null || currency == null) {
					ZLog.i(TAG, "Wrong ecommerce event params");
				} else {
					logEcommerceEvent(productId, amount, currency);
					ZLog.i(TAG, "Ecommerce event (" + productId + ", " + amount + ", " + currency + ")");
				}
			}
		}

	}
	
	public void logEvent(final String key, final String value, final int analyticsArr) {
		ZLog.i(TAG, "Event logged: " + key + " " + value);
	}
	
	public void setCurrencyCode(String currencyCode, int analyticsArr) {
		ZLog.i(TAG, "Currency set: " + currencyCode);
	}
	
	public void logPurchase(double productPrice, String productCurrencyCode, String productId, int analyticsArr) {
		ZLog.i(TAG, "Purchase logged: " + productPrice + " " + productCurrencyCode);
	}
	
	public void trackPayment(Map<String, String> userData, Map<String, String> productData) {
	}
	
	public void setProperty(String key, String value) {
		ZLog.i(TAG, "Property set: " + key + " = " + value);
	}
	
	public void incrementProperty(String key, int value) {
		ZLog.i(TAG, "Property incremented: " + key + " += " + value);
	}
	
	/**
	 * Callers get null here, not an empty iterator.
	 */
	public Iterator<Map.Entry<String, String>> getConversionData() {
		return null;
	}
	
	public void logEcommerceEvent(String productId, String amount, String currencyCode) {
	}
	
}
