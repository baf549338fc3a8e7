/*
 * Tracks and checks the app's external-storage read and write permissions. checkPermission asks
 * the system for both grants. onRequestPermissionsResult is forwarded from the activity's result
 * callback and records in a private preference file that the all-permissions request has run;
 * hasRequestedPermission reads that record back. The preference file name and the key inside it
 * are the same string. showDialog builds a non-cancelable two-button prompt on the UI thread.
 */
package com.belvilio.wrapper.permissions;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;

public class RequestPermissions
{

    /**
     * Name of the preference file that holds the request flag, and of the flag's key.
     */
    public static final String REQUESTED_PERMISSION = "requested permission";

    /**
     * Request codes sent with the system permission request and matched when its result comes
     * back; only REQUEST_PERMISSION_ALL is acted on here, and other codes fall through the switch.
     */
    public final static int REQUEST_PERMISSION_ALL                      = 0;
    public final static int REQUEST_PERMISSIONS_EXTERNAL_WRITE_STORAGE  = 1;
    public final static int REQUEST_PERMISSIONS_EXTERNAL_READ_STORAGE   = 2;

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String permissions[], int[] grantResults)
    {
        switch (requestCode)
        {
            case REQUEST_PERMISSION_ALL:
                // Records that the request happened whatever grantResults hold, so the flag means
                // "asked", not "granted"; callers still need checkPermission to learn the actual
                // state.
                setFlagRequestedPermission(activity, true);
                break;
        }
    }



    public static boolean hasRequestedPermission(Context ctx)
    {
        // A missing key reads as false, so a fresh install reports not requested.
        SharedPreferences pref = ctx.getSharedPreferences(REQUESTED_PERMISSION, Context.MODE_PRIVATE);
        if(pref.contains(REQUESTED_PERMISSION))
            return pref.getBoolean(REQUESTED_PERMISSION, false);
        else
            return false;
    }

    private static void setFlagRequestedPermission(Context ctx, boolean flag)
    {
        SharedPreferences pref = ctx.getSharedPreferences(REQUESTED_PERMISSION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(REQUESTED_PERMISSION, flag);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // hasRequestedPermission sees the new value immediately.
        editor.apply();
    }


    //Проверяем разрешения на запись и чтение памяти
    public static boolean checkPermission(Activity activity)
    {
        int permissionState_write = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionState_read  = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);

        // Both grants are required: if only one of write or read is granted, the result is false.
        if(permissionState_write == PackageManager.PERMISSION_GRANTED && permissionState_read == PackageManager.PERMISSION_GRANTED)
        {
            Log.e("checkPermission", "true");
            return true;
        }
        else
        {
            Log.e("checkPermission", "false");
            return false;
        }
    }

    /**
     * Dialog text in Russian: the message, the positive button label (Settings) and the negative
     * button label (Exit).
     */
    private  static final String permission_message = "Для корректной работы игры разрешите, пожалуйста, доступ к памяти телефона.";
    private  static final String permission_ok = "Настройки";
    private  static final String permission_exit = "Выход";

    private static void showDialog(final String message,  final DialogInterface.OnClickListener positive, final DialogInterface.OnClickListener cancel, final Activity activity)
    {
        // Dialogs must be built and shown on the UI thread, so the work is posted there and
        // callers on other threads can use this method.
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                dialog.setPositiveButton(permission_ok, positive);
                dialog.setNegativeButton(permission_exit, cancel);
                dialog.setMessage(message);
                // Not cancelable, so the back key or a touch outside cannot dismiss it and the
                // user must press one of the two buttons.
                dialog.setCancelable(false);

                AlertDialog connectDialog = dialog.create();

                if (!connectDialog.isShowing())
                    connectDialog.show();
            }
        });
    }
}
