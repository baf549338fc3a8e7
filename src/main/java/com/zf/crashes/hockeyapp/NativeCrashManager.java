/*
 * Lists the dump files, then uploads each one on its own thread as a multipart POST. A 2xx answer
 * deletes the file, while any other code or an exception leaves it in place for the next call to
 * handleDumpFiles.
 */
package com.zf.crashes.hockeyapp;

import android.content.Context;
import android.net.Uri;

import com.zf.utils.ZLog;

import net.hockeyapp.android.Constants;
import net.hockeyapp.android.utils.HttpURLConnectionBuilder;

import java.io.File;
import java.io.FilenameFilter;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.HashMap;

/**
 * Uploads the engine's crash dumps (.dmp files in Constants.FILES_PATH) to the crash service in
 * the background; a dump is deleted once it was accepted.
 */
public class NativeCrashManager {
	private static final String TAG = "NativeCrashManager";

	public static void handleDumpFiles(final Context context, final String appId) {
		File[] dumps = new File(Constants.FILES_PATH).listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(".dmp");
			}
		});
		// listFiles returns null when the folder is missing or can't be read, and then there is
		// nothing to send.
		if (dumps == null) {
			return;
		}
		for (final File dump : dumps) {
			// One thread per dump, with no limit and no ordering; handleDumpFiles returns before
			// any upload finishes.
			new Thread(new Runnable() {
				@Override
				public void run() {
					uploadDump(context, appId, dump);
				}
			}).start();
		}
	}

	private static void uploadDump(Context context, String appId, File dump) {
		try {
			HttpURLConnection connection = new HttpURLConnectionBuilder(Constants.BASE_URL + "api/2/apps/" + appId + "/crashes/upload")
					.setRequestMethod("POST")
					.writeMultipartData(new HashMap<String, String>(), context, Collections.singletonList(Uri.fromFile(dump)))
					.build();
			int responseCode = connection.getResponseCode();
			connection.disconnect();
			ZLog.i(TAG, "dump " + dump.getName() + " sent, responseCode: " + responseCode);
			// E.g. 201 / 100 is 2, so that dump is deleted; 500 / 100 is 5, so that dump stays.
			if (responseCode / 100 == 2) {
				dump.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
