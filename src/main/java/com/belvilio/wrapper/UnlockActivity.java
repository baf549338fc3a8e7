/*
 * Entry screen that decides between the free trial, payment and the game. onCreate shows the
 * waiting layout, activates the metrics library with the configured key and calls init. init
 * either finishes at once when launched with EXTRA_CLOSE_ACTIVITY or runs mainLogic. mainLogic
 * starts the trial timer service and the game while trial time remains; otherwise it opens
 * PaymentActivityImpl unless the purchase flag is already stored. Because onNewIntent and
 * onActivityResult also call init, the decision is made again whenever the activity is re-entered.
 */
package com.belvilio.wrapper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.belvilio.wrapper.permissions.RequestPermissions;
import com.yandex.metrica.YandexMetrica;

public class UnlockActivity extends AppCompatActivity {
    private static final String TAG = UnlockActivity.class.getName();

    /**
     * Only close() sets this extra. init removes it before finishing so that a later look at the
     * same intent does not close the activity again.
     */
    public static final String EXTRA_CLOSE_ACTIVITY = UnlockActivity.class.getName()+".EXTRA_CLOSE_ACTIVITY";
    public static final int CODE_START_GAME = 1001;
    public static final int ID_ROOT_VIEW = 22999887;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String ga = Configuration.getInstance(this).getGaId();
        try {
            // A failure while building the layout is printed and ignored, so analytics and the
            // unlock decision still run.
            Utils.createRootView(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        YandexMetrica.activate(getApplicationContext(), ga);
        YandexMetrica.enableActivityAutoTracking(getApplication());
        init();
    }

    public void init() {
        Intent intent = getIntent();
        boolean needClose = intent.getBooleanExtra(EXTRA_CLOSE_ACTIVITY, false);
        if (needClose) {
            Log.e("EXTRA_CLOSE_ACTIVITY", "close");
            try {
                getIntent().removeExtra(EXTRA_CLOSE_ACTIVITY);
                finish();
                return;
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }
        }
        mainLogic();

    }


    public void mainLogic() {
        // Example: with a 180000 ms trial and 60000 ms used, time is not expired. The timer
        // service resumes from the stored 60000 and the game starts.
        if (!UnlockService.isTimeExpected(getApplicationContext())){
            UnlockService.runTimer(getApplicationContext());
            UnlockService.startGameActivity(getApplicationContext());
        }else{
            Log.d(TAG, "start payment.");
            PurchaseStorage purchases = PurchaseStorage.getInstance(getApplicationContext());
            // The flag is written by PaymentActivityImpl after a confirmed one-off purchase.
            if (!purchases.isPurchased()){
                PaymentActivityImpl.start(this);
            }else{
                Log.d(TAG, "purchase completed.");
                UnlockService.startGameActivity(getApplicationContext());
            }
        }
    }

    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /* Checks if external storage is available for read and write */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Re-runs the same close-or-decide logic when the activity is brought back by a new
        // intent.
        init();
        super.onNewIntent(intent);
    }

    /* Checks if external storage is available to at least read */
    public boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        init();
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TASK with FLAG_ACTIVITY_NEW_TASK replaces the existing task with a fresh
     * instance carrying the close extra, and init then finishes it. A failure to start is only
     * printed.
     */
    public static void close(Context context){
        try {
            Intent intent = new Intent(context,UnlockActivity.class);
            intent.putExtra(EXTRA_CLOSE_ACTIVITY,true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch(requestCode) {
            // For request code 0, mainLogic runs and the result is passed on to RequestPermissions
            // only when the first result is granted. A denial is logged and nothing else happens.
            case 0: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mainLogic();
                    RequestPermissions.onRequestPermissionsResult(this,requestCode,permissions,grantResults);
                } else {
                    Log.e(TAG,"REQUEST_PERMISSION_ALL DENIED");
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        }
    }
}
