/*
 * Captures install referrer broadcasts, splits the referrer query into key/value pairs and stores
 * every pair in the "CTRM" preference file. getInstallParams later reads back four utm_ keys from
 * that file. It returns them sorted by key and leaves out any key stored as empty or never stored.
 */
package com.zf.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zf.utils.ZLog;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class InstallReceiver extends BroadcastReceiver {
	final static String TAG = "InstallReceiver";
	
	/**
	 * Anything up to and including the first "?" is dropped. "x?utm_source=a&bad&k=" gives
	 * {utm_source=a}, since entries without a value split into fewer than two parts and are
	 * skipped. "a=b=c" keeps only "a"→"b". A repeated key keeps its last value.
	 */
	static private HashMap<String, String> getHashMapFromQuery(String query){
		HashMap<String, String> result = new HashMap<String, String>();
		int index  = query.indexOf("?");
		if (index != -1){
			query = query.substring(index + 1);
		}
	    String[] params = query.split("&");
	    for (String param : params) {
	        String[] nameval = param.split("=");
	        if (nameval.length < 2) {
	        	continue;
	        }
	        result.put(nameval[0], nameval[1]);
	    }
	    return result;
	 }
	
	static private SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("CTRM", Context.MODE_PRIVATE);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The referrer string must be present; a broadcast without it is logged and ignored.
		String referrerString = intent.getExtras().getString("referrer");
		if (referrerString == null) {
			ZLog.w(TAG, "onReceive, referrer string is null");
			return ;
		}
		
		ZLog.i(TAG, "onReceive, " + referrerString);
		HashMap<String, String> params = getHashMapFromQuery(referrerString);
		SharedPreferences preferences = getPreferences(context);
		SharedPreferences.Editor preferencesEditor = preferences.edit();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			preferencesEditor.putString(entry.getKey(), entry.getValue());
			ZLog.i(TAG, "UTM Tag: " + entry.getKey() + " -> " + entry.getValue());
		}
		// commit() writes synchronously before onReceive returns.
		preferencesEditor.commit();
	}
	
	private void addParamToMap(SharedPreferences prefs, String tag, Map<String, String> map){
		String value = prefs.getString(tag, "");
		if (value != ""){
			map.put(tag, value);
		}
	}
	
	public Map<String, String> getInstallParams(Context context){
		SharedPreferences prefs = getPreferences(context);
		// TreeMap keeps the returned keys sorted.
		Map<String, String> map = new TreeMap<String, String>();
		addParamToMap(prefs, "utm_source", map);
		addParamToMap(prefs, "utm_campaign", map);
		addParamToMap(prefs, "utm_medium", map);
		addParamToMap(prefs, "utm_content", map);
		return map;
	}
}
