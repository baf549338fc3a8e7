/*
 * Receives the alarm broadcast for a scheduled local push and forwards its extras to
 * ZPushes.sendNotification, which posts nothing while the app is resumed.
 */
package com.zf.pushes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.zf.utils.ZLog;

public class LocalPushBroadcastReceiver extends WakefulBroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    ZLog.i("LocalPushBroadcastReceiver", "Received LocalPush intent");
    Bundle extras = intent.getExtras();
    ZPushes.sendNotification(context, extras);
  }

}
