/*
 * Persists trial progress and the purchase flag in private shared preferences, through a lazily
 * created singleton shared by the timer service, the unlock screen and the payment screen. The
 * stored time is the total trial milliseconds already used, and once the purchase flag is true the
 * game starts without the trial check. Separately, the class writes and reads a Base64-encoded
 * string in a file on external storage, reopening the file on every call.
 */
package com.belvilio.wrapper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.concurrent.TimeUnit;

public class PurchaseStorage {

    private static final String KEY_PURCHASED = "purchase";
    private static final String KEY_TIME = "time";

    private static final String TAG = PurchaseStorage.class.getName();
    private static final String PATH_PURCHASE = "/i-free_purchase";
    private static final String FILE_NAME_PURCHASE = "purchase_history.ph";

    /**
     * Created without synchronisation. It is built from the application context, so holding it
     * statically does not retain an activity.
     */
    private static PurchaseStorage purchaseStorage;

    public static PurchaseStorage getInstance(Context context) {
        if (purchaseStorage == null) {
            purchaseStorage = new PurchaseStorage(context.getApplicationContext());
        }
        return purchaseStorage;
    }

    private SharedPreferences preferences;


    /**
     * The preferences file name derives from the class name, so every instance, singleton or not,
     * sees the same stored values.
     */
    public PurchaseStorage(Context context) {
        preferences = context.getSharedPreferences(PurchaseStorage.class.getName() + "_sp",
                Context.MODE_PRIVATE);
    }

    /**
     * apply() writes to disk asynchronously, but getTime on the same preferences sees the new
     * value immediately.
     */
    public void setTime(long value) {
        preferences.edit().putLong(KEY_TIME, value).apply();
    }

    public long getTime() {
        // Returns 0 when nothing is stored, meaning a fresh install has used none of the trial.
        return preferences.getLong(KEY_TIME, 0);
    }

    public void setPurchased(boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_PURCHASED, value);
        editor.apply();
    }

    // external storage
    private File openExternalFile(boolean rewrite) {
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + PATH_PURCHASE);


        if (!myDir.mkdirs()) {
            myDir.mkdirs();
            Log.e(TAG, "Directory not created");
        }

        String fname = FILE_NAME_PURCHASE;
        File file = new File(myDir, fname);
        if (file.exists() && rewrite) {
            file.delete();
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }


    /**
     * The string is encoded with Base64.DEFAULT, which inserts line breaks, and the descriptor is
     * synced so the bytes reach disk before closing. Any error is only printed.
     */
    public void savePurchaseExternalStorage(String time) {
        try {
            FileOutputStream fileOutput = new FileOutputStream(openExternalFile(true));
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutput);
            Log.e(TAG, "time save: " + time);
            String converted = Base64.encodeToString(time.getBytes(), Base64.DEFAULT);
            outputStreamWriter.write(converted);
            outputStreamWriter.flush();
            fileOutput.getFD().sync();
            outputStreamWriter.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private long getMillisecondsTimeLock() {
        return TimeUnit.DAYS.toMillis(-1L);
    }

    /**
     * Lines are joined without separators, which strips the line breaks Base64.DEFAULT inserted,
     * and decoding then restores the saved text. Returns "" when the file is missing or reading
     * fails.
     */
    public String readPurchaseExternalStorage() {
        String ret = "";
        try {
            File fName = openExternalFile(false);
            if (!fName.exists())
                return ret;
            FileInputStream fIn = new FileInputStream(fName);
            DataInputStream in = new DataInputStream(fIn);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String strLine;
            while ((strLine = br.readLine()) != null) {
                ret += strLine;
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            return ret;
        }
        ret = new String(Base64.decode(ret, Base64.DEFAULT));
        return ret;
    }


    public boolean isPurchased() {
        return preferences.getBoolean(KEY_PURCHASED, false);
    }


}
