/*
 * Reads typed values from the meta-data entries of the running package's manifest. It falls back
 * to the caller's default when the package info or the bundle is unavailable, and each getter
 * fetches the bundle afresh.
 */
package com.belvilio.wrapper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class ManifestHelper {
    private static Bundle getManifestMeta(Context context) {
        ApplicationInfo ai = null;
        try {
            ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // ApplicationInfo.metaData is null when the manifest declares no meta-data, and the
        // getters treat that as "use the default".
        return ai == null ? null : ai.metaData;
    }

    public static String getStringMetaData(Context context, String key, String defaultValue) {
        Bundle bundle = getManifestMeta(context);
        return bundle != null ? bundle.getString(key, defaultValue) : defaultValue;
    }

    public static Integer getIntMetaData(Context context, String key, Integer defaultValue) {
        Bundle bundle = getManifestMeta(context);
        // Bundle.getInt unboxes defaultValue, so a null default throws here.
        return bundle != null ? Integer.valueOf(bundle.getInt(key, defaultValue)) : defaultValue;
    }
}
