/*
 * Posts a system notification built from a Bundle of push extras, unless the app is in the
 * foreground. Lifecycle callbacks set a static flag, and sendNotification checks it first. It then
 * reads a title, text, a "p" code, a request code and a sound flag through lookup helpers that
 * fall back to defaults when keys are missing. Tapping the notification opens the app's launch
 * activity with those values as extras, and the notification and its PendingIntent share one ID
 * taken from "uniqueID".
 */
package com.zf.pushes;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.zf.ZLifecycle;
import com.zf.utils.ZLog;
import com.zf.zbuild.ZR;

public class ZPushes implements ZLifecycle {

  public static final String SOUNDS_KEY = "playSounds";

  private static final String TAG = "ZPushes";
  private static final Integer pCodeLength = 5;

  /**
   * Static, so the lifecycle of any ZPushes instance gates the static sendNotification; it is true
   * only between zOnResume and the next zOnPause or zOnDestroy.
   */
  private static boolean appIsRunning = false;
  public static int pushType = PushType.None.ordinal();
  public static int pushId = 0;

  public enum PushType {
    None, Local, Remote
  }

  public ZPushes() {
  }

  public static void sendNotification(Context context, Bundle extras) {
    if (appIsRunning) {
      return;
    }
    NotificationManager mNotificationManager = (NotificationManager) context
        .getSystemService(Context.NOTIFICATION_SERVICE);
    // When
    long when = System.currentTimeMillis();
    // What
    CharSequence contentTitle = getMessageTitle(extras);
    if (contentTitle == null || contentTitle.length() == 0) {
      contentTitle = getApplicationName(context);
    }
    CharSequence contentText = getMessageText(extras);

    Intent notificationIntent = getLaunchIntent(context);
    notificationIntent.putExtra("p", getCode(extras));
    notificationIntent.putExtra("requestCode", extras.getInt("requestCode", -1));
    notificationIntent.putExtra("isPush", extras.getBoolean("isPush", false));
    int uniqueID = getUniqueId(extras);

    // With FLAG_UPDATE_CURRENT and uniqueID as the request code, a later push with the same ID
    // overwrites the extras of the earlier pending intent, and notify below replaces the earlier
    // notification.
    PendingIntent contentIntent = PendingIntent.getActivity(context, uniqueID, notificationIntent,
        PendingIntent.FLAG_UPDATE_CURRENT);

    NotificationCompat.Builder builder = new NotificationCompat.Builder(
        context.getApplicationContext());
    builder.setSmallIcon(ZR.drawable.icon_notif);
    builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), ZR.drawable.icon));
    builder.setContentIntent(contentIntent);

    builder.setTicker(contentText);
    builder.setContentText(contentText);
    builder.setContentTitle(contentTitle);
    builder.setWhen(when);
    builder.setAutoCancel(true);

    // Lights are always on; sound is added unless the extras carry playSounds=false.
    int defaults = Notification.DEFAULT_LIGHTS;
    if (shouldPlaySounds(extras)) {
      defaults |= Notification.DEFAULT_SOUND;
    }
    builder.setDefaults(defaults);

    mNotificationManager.notify(uniqueID, builder.build());
  }

  /**
   * Returns the value of the last key equal to "p" (ignoring case) whose string is longer than
   * pCodeLength (5): "abc123" (6 chars) is kept, "abcde" is not. A null value or null extras
   * throws NullPointerException, which resets the result to "" even after an earlier match.
   */
  private static CharSequence getCode(Bundle extras) {
    String pCode = "";
    try {
      for (String key : extras.keySet()) {
        if ((key.compareToIgnoreCase("p") == 0) && (extras.getString(key).length() > pCodeLength)) {
          pCode = extras.getString(key);
        }
      }
    } catch (NullPointerException e) {
      pCode = "";
    }
    return pCode;
  }

  /**
   * Defaults to true; only a present playSounds key can turn sound off, and an exception such as
   * null extras also gives true.
   */
  private static boolean shouldPlaySounds(Bundle extras) {
    boolean playSounds;
    try {
      playSounds = true;
      if (extras.keySet().contains(SOUNDS_KEY)) {
        playSounds = extras.getBoolean(SOUNDS_KEY);
      }
    } catch (Exception e1) {
      playSounds = true;
    }
    return playSounds;
  }

  /**
   * Walks the keys in the Bundle's iteration order and returns the first hit, so when several keys
   * are present the winner depends on that order, not on the order of the checks. A payload value
   * must be non-empty to count, while message or content may be empty; null extras or no hit gives
   * "".
   */
  private static CharSequence getMessageText(Bundle extras) {
    String res = "";
    try {
      for (String key : extras.keySet()) {
        if (key.compareToIgnoreCase("payload") == 0) {
          String message = extras.getString(key);
          if (message != null && message.length() > 0) {
            ZLog.d(TAG, String.format("onMessage: %s = %s", key, message));
            return message;
          }
        }
        if (key.compareToIgnoreCase("message") == 0) {
          String message = extras.getString(key);
          if (message != null) {
            return message;
          }
        }
        if (key.compareToIgnoreCase("content") == 0) {
          String message = extras.getString(key);
          if (message != null) {
            return message;
          }
        }
      }
    } catch (NullPointerException e) {
    }
    return res;
  }

  private static CharSequence getMessageTitle(Bundle extras) {
    try {
      for (String key : extras.keySet()) {
        if (key.compareToIgnoreCase("title") == 0) {
          String message = extras.getString(key);
          if (message != null && message.length() > 0) {
            return message;
          }
        }
      }
    } catch (NullPointerException e) {
    }
    return "";
  }

  private static String getApplicationName(Context context) {
    final PackageManager pm = context.getPackageManager();
    ApplicationInfo ai;
    try {
      ai = pm.getApplicationInfo(context.getPackageName(), 0);
    } catch (final PackageManager.NameNotFoundException e) {
      ai = null;
    }
    return (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
  }

  private static int getUniqueId(Bundle extras) {
    // An absent uniqueID gives 1, so all such notifications share one slot and replace each other.
    return extras.containsKey("uniqueID") ? extras.getInt("uniqueID") : 1;
  }

  private static Intent getLaunchIntent(Context context) {
    final PackageManager pm = context.getPackageManager();
    return pm.getLaunchIntentForPackage(context.getPackageName());
  }

  public static native void pushRegIdReceived(String registrationId);

  @Override
  public void zOnResume() {
    appIsRunning = true;
  }

  @Override
  public void zOnPause() {
    appIsRunning = false;
  }

  @Override
  public void zOnDestroy() {
    appIsRunning = false;
  }

}
