/*
 * Schedules, cancels and clears local notifications. Each alarm fires a broadcast to
 * LocalPushBroadcastReceiver, which hands the extras built here to ZPushes.
 */
package com.zf.pushes;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class ZPushesLocalScheduler {

  private Context context;

  public ZPushesLocalScheduler(Context context) {
    this.context = context;
  }

  /**
   * Uses wall-clock time and wakes the device; seconds=60 fires one minute after the call.
   */
  public void schedule(int lnid, String message, int seconds, boolean playSounds) {
    Calendar cal = Calendar.getInstance();
    cal.add(Calendar.SECOND, seconds);

    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), createSender(lnid, message, playSounds));

  }

  public void cancel(int lnid) {

    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    // Intent matching ignores extras, so a sender rebuilt with the same lnid matches the scheduled
    // alarm even without the message.
    am.cancel(createSender(lnid, null, false));
  }

  private PendingIntent createSender(int lnid, String message, boolean playSounds) {
    Intent intent = new Intent(context, LocalPushBroadcastReceiver.class);
    if (message != null) {
      intent.putExtra("message", message);
    }
    intent.putExtra("requestCode", lnid);
    intent.putExtra("isPush", true);
    intent.putExtra(ZPushes.SOUNDS_KEY, playSounds);
    // lnid is the request code, so scheduling the same lnid again replaces its pending alarm. No
    // uniqueID extra is added, so ZPushes shows every local push under ID 1.
    return PendingIntent.getBroadcast(context, lnid, intent, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  public void removeAllNotifications() {
    NotificationManager notifManager = (NotificationManager) context
        .getSystemService(Context.NOTIFICATION_SERVICE);
    notifManager.cancelAll();
  }

}
