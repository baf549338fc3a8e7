/*
 * Runs the in-app purchase flow behind a blank waiting screen: onCreate installs the message
 * handler, then initialises the payment SDK with the shared listener. A listener response of type
 * 100 starts payment for the first listed product. A response of type 101 is posted to the static
 * handler, which parses the JSON result and, for a one-off item, stores the purchase flag and
 * launches the game. SDK errors go to the same handler and are shown as a toast and a dialog. The
 * static isPaying flag, set when payment starts, makes onResume close the unlock screen.
 */
package com.belvilio.wrapper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ninegame.payment.sdk.Product;
import com.ninegame.payment.sdk.Response;
import com.ninegame.payment.sdk.SDKCallbackListener;
import com.ninegame.payment.sdk.SDKCore;
import com.ninegame.payment.sdk.SDKError;
import com.yandex.metrica.YandexMetrica;
import com.zaldelix.ctrm.R;

import org.json.JSONObject;

public class PaymentActivityImpl extends Activity {

    private static String TAG = PaymentActivityImpl.class.getName();

    public static final int HANDLER_LOADING_STEP = 0x12;
    public static final int HANDLER_HIDE_LOADING = 0x13;
    public static final int HANDLER_SDK_CALLBACK = 14;

    private static final int HANDLER_SHOW_ERRORDIALOG = 0x02;   // Show error string

    private static final int HANDLER_FINISH_GAME = 0x0c;   // Exit game


    /**
     * Static and replaced on each onCreate. The listener posts to whichever handler was created
     * last, so initHandler must run before initSDK can produce callbacks.
     */
    private static Handler handler;

    private static final String UC_BROWSER_SDK_KEY = "YOUR_APP_ID";

    private static String purshaseId = "";

    /**
     * Set just before SDKCore.pay and cleared by initSDK and by a confirmed one-off purchase.
     * Being static, it outlives a single instance of this activity.
     */
    private static boolean isPaying = false;

    private SDKCallbackListener listener = new SDKCallbackListener() {

        @Override
        public void onSuccessful(int code, Response response) {
            try {
                Log.e("Ok", Integer.toString(response.getType()));

                // Payment always targets element 0 of the SDK's product list; an empty list
                // throws, and the outer catch swallows it. The payment outcome comes back to this
                // same listener.
                if(response.getType() == 100){
                    Intent intent2 = new Intent();
                    intent2.putExtra("app_name", getString(R.string.app_name));
                    String prodId = ((Product) SDKCore.getProductList().get(0)).getId();
                    Log.e("PRODUCT_ID", prodId);
                    intent2.putExtra("product_id", prodId);
                    try {
                        isPaying = true;
                        SDKCore.pay(PaymentActivityImpl.this, intent2, listener);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if(response.getType() == 101){
                    response.setMessage("00");

                    // Processing moves to handleMessage: obj carries the JSON payload parsed
                    // there, and arg1 carries the status.
                    Message msg = new Message();
                    msg.what = HANDLER_SDK_CALLBACK;
                    msg.obj = response.getData();
                    msg.arg1 = response.getStatus();
                    handler.sendMessage(msg);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onErrorResponse(SDKError error) {
            Log.e("Error", error.getMessage());
            String errorMsg = error.getMessage();
            // A blank SDK message is replaced with a fixed text so the dialog never shows empty.
            if (TextUtils.isEmpty(errorMsg)) {
                errorMsg = "SDK occur error!";
            }
            Message msg = new Message();
            msg.what = HANDLER_SHOW_ERRORDIALOG;
            msg.obj = errorMsg;
            handler.sendMessage(msg);
        }
    };


    private void initHandler() {
        // The no-argument Handler binds to the looper of the thread calling initHandler, which is
        // the main thread when called from onCreate.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case HANDLER_SHOW_ERRORDIALOG:
                        createDialog((String) msg.obj);
                        break;

                    case HANDLER_SDK_CALLBACK:
                        try {
                            // The payload must be JSON containing PRO_NAME and PRO_TYPE. A missing
                            // key throws JSONException, and the message is dropped after the trace
                            // is printed.
                            String product = msg.obj.toString();

                            JSONObject json = new JSONObject(product);
                            json.getString("PRO_NAME");
                            String payType = json.getString("PRO_TYPE");//1 object  2 coin exchange
                            Log.e("PRODUCT", json.toString());


                            // For PRO_TYPE "1", the purchase flag is persisted and isPaying
                            // cleared before the game launches, so UnlockActivity.mainLogic later
                            // sees the app as unlocked.
                            if ("1".equalsIgnoreCase(payType)) {

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        isPaying = false;
                                        PurchaseStorage.getInstance(getApplicationContext()).setPurchased(true);
                                        YandexMetrica.reportEvent("Purchase confirmed:Cut The Rope Magic");
                                        UnlockService.startGameActivity(getApplicationContext());
                                    }
                                });

                            }

                            // For PRO_TYPE "2" the amount and rate are only parsed: a non-numeric
                            // value throws and ends handling, and no state changes either way.
                            if ("2".equalsIgnoreCase(payType)) {

                                Double.valueOf(json.getString("PAY_MONEY"));

                                Double.valueOf(json.getString("COIN_RATE"));

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            break;

                        }

                }
            }
        };
    }


    /**
     * The app id and the two keys from string resources reach the SDK as intent extras, and the
     * listener receives the outcome.
     */
    public void initSDK() {
        Intent intent = new Intent();
         isPaying = false;
        intent.putExtra("app_id", UC_BROWSER_SDK_KEY);
        intent.putExtra("private_key", getString(R.string.sdk_private_key)); // Security key
        intent.putExtra("public_key", getString(R.string.sdk_public_key));   // Security key
        try {
            SDKCore.initSDK(this, intent, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the message twice, as a long toast and as a cancellable dialog whose only button
     * dismisses it.
     */
    private void createDialog(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(PaymentActivityImpl.this, message, Toast.LENGTH_LONG).show();
                AlertDialog.Builder builder = new AlertDialog.Builder(PaymentActivityImpl.this);
                builder.setMessage(message)
                        .setPositiveButton("", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        })
                        .setCancelable(true);
                builder.create();
                builder.show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows the waiting layout before the SDK presents its own UI.
        Utils.createRootView(this);
        initHandler();

        initSDK();

    }


    @Override
    public void onDestroy() {
        // Each onCreate initialises the SDK, so the SDK is exited here to pair with that call.
        SDKCore.exitSDK(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Once payment has started, returning here closes the unlock screen through
        // UnlockActivity.close, whose flagged intent makes that screen finish immediately.
        if(isPaying){
            UnlockActivity.close(getApplicationContext());
        }
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because callers pass the application context, as
     * UnlockService.onTimer does, as well as activities.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, PaymentActivityImpl.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
