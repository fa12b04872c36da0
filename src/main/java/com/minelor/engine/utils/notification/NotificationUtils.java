/*
 * Static game-side helpers for local and remote notifications. addLocalPush collects local pushes
 * in a map from message text to fire time. getStartLocalPushIntent turns that map into the
 * parallel extras of a LocalNotificationService start intent, and startLocalPushService sends it.
 * stopLocalPushService clears posted notifications and stops that service. init must run before
 * the map methods because it creates the map and loads the large icon; purge releases native state
 * on the GL thread and drops the map. generateNotification posts one group summary notification
 * whose number counts calls until clearNotificationNumber resets it.
 */
package com.minelor.engine.utils.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;

import com.minelor.engine.GameActivity;
import com.minelor.engine.R;
import com.minelor.engine.utils.data.DataUtils;
import com.minelor.engine.utils.system.DebugUtil;

import java.util.HashMap;

public class NotificationUtils {
    private static final String TAG="NotificationUtils";
    private static final boolean DEBUG = false;

    private static final String NOTIFICATION_DELETED_ACTION = "NOTIFICATION_DELETED";
    /**
     * Keyed by message text, so adding the same text twice keeps only the last fire time. The map
     * is null until init and again after purge.
     */
    private static HashMap<String,Long> localPushInfoMap;
    /**
     * Incremented before use, so the first summary after a reset shows 1.
     */
    private static int countOfNotification = 0;
    private static Bitmap mIcon = null;

    public static void init() {
        localPushInfoMap = new HashMap<String,Long>();
        // initJNI runs on the calling thread, whereas releaseJNI in purge is queued onto the GL
        // thread.
        initJNI();
        Resources res = GameActivity.gameActivity.getResources();
        mIcon = BitmapFactory.decodeResource(res, R.drawable.icon);
    }
    public static void cancelAllLocalPush() {
        // Only empties the pending map. Tasks already running in the service remain until
        // stopLocalPushService is called or a new start replaces its timer.
        localPushInfoMap.clear();
    }
    public static void addLocalPush(final String alertBody,long fireTime) {
        // fireTime is compared by the service against System.currentTimeMillis(), so it must be in
        // epoch milliseconds.
        localPushInfoMap.put(alertBody, Long.valueOf(fireTime));
    }
    /**
     * Only the two known keys are stored, with isOnForeground as the value, and any other key is
     * ignored. These values gate getStartLocalPushIntent and redelivered service starts.
     */
    public static void setLocalPushSwitch(final String key,final boolean isOnForeground) {
        if (key.equals(LocalNotificationService.KEY_IS_LOCAL_PUSH_BUILD)) {
            DataUtils.saveBooleanValue(LocalNotificationService.KEY_IS_LOCAL_PUSH_BUILD, isOnForeground);
        } else if (key.equals(LocalNotificationService.KEY_IS_LOCAL_PUSH_COMBAT)) {
            DataUtils.saveBooleanValue(LocalNotificationService.KEY_IS_LOCAL_PUSH_COMBAT, isOnForeground);
        }
    }
    public static void startLocalPushService() {
        Intent intent = getStartLocalPushIntent();
        // No service is started when the map is empty or both switches are off, because
        // getStartLocalPushIntent then returns null.
        if (intent != null) {
            GameActivity.gameActivity.startService(intent);
        }
    }
    public static Intent getStartLocalPushIntent() {
        Intent intent = null;
        if (localPushInfoMap != null && !localPushInfoMap.isEmpty()) {
            
            if (DataUtils.getSharedPreferences().getBoolean(LocalNotificationService.KEY_IS_LOCAL_PUSH_BUILD,false) || 
                    DataUtils.getSharedPreferences().getBoolean(LocalNotificationService.KEY_IS_LOCAL_PUSH_COMBAT,false)) {
                // Example: the map {A→t1, B→t2} yields two arrays of length 2 with matching
                // indexes. The order follows HashMap iteration, which decides only which
                // notification id each text gets.
                int length = localPushInfoMap.keySet().size();
                String[] notificationContent = new String[length];
                long[] notificationTime = new long[length];
                int i = 0;
                for (String notifyString : localPushInfoMap.keySet()) {
                    notificationContent[i] = notifyString;
                    notificationTime[i++] = localPushInfoMap.get(notifyString).longValue();
                }
                intent = new Intent(GameActivity.gameActivity, LocalNotificationService.class);
                intent.putExtra(LocalNotificationService.KEY_NOTIFICATION_CONTENTS, notificationContent);
                intent.putExtra(LocalNotificationService.KEY_NOTIFICATION_TIMES, notificationTime);
            }

        }
        return intent;
    }
    public static void stopLocalPushService() {
        NotificationManager mNotificationManager = (NotificationManager) GameActivity.gameActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification of the app, including the generateNotification
        // summary.
        mNotificationManager.cancelAll();

        Intent mIntent = new Intent(GameActivity.gameActivity, LocalNotificationService.class);
        GameActivity.gameActivity.stopService(mIntent);
    }
    public static AlertDialog createAlertDialog(final Context context,final String msg, final String url) {

        // The message is rendered from HTML. Because of setCancelable(false), the back key does
        // not close the dialog, so a button must.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle)
                .setMessage(Html.fromHtml(msg)).setCancelable(false);
        // A non-blank url gives an OK button that opens it plus a No button; otherwise there is a
        // single OK button that only closes the dialog.
        if (url != null && url.trim().length() != 0) {
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        // If no app can handle the url, the exception is logged instead of
                        // propagating.
                        context.startActivity(intent);
                    } catch (Exception e) {
                        DebugUtil.LogException(TAG, e);
                    }
                }

            }).setNegativeButton(R.string.no, null);
        } else {
            builder.setPositiveButton(R.string.ok, null);
        }
        return builder.create();
    }
    public static void generateNotification(Context context,String msg,String url) {
        CharSequence message = Html.fromHtml(msg);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String title = context.getString(R.string.app_name);
        //send broadcast when user delete the notifications
        Intent intentDelete = new Intent(NOTIFICATION_DELETED_ACTION);

        Notification summaryNotification = new android.support.v4.app.NotificationCompat.Builder(context)
                //set content title, content text
                .setContentTitle(context.getString(R.string.app_name))
                .setSmallIcon(R.drawable.icon_push)
                .setLargeIcon(mIcon)
                .setContentText(message)
                //set content intent
                .setContentIntent(getPendingIntent(context,url))
                //set group
                .setGroup("kings_empire_notification").setGroupSummary(true)
                //add number
                .setNumber(++countOfNotification)
                //set default sound||vibrate, lights
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE).setLights(Color.RED, 1000, 500)
                //set timestamp
                .setWhen(System.currentTimeMillis()).setAutoCancel(true)
                //set broadcast when delete event occurs.
                .setDeleteIntent(PendingIntent.getBroadcast(context, 0, intentDelete, 32768)).build();

        // Always posted under id 10010, so each call replaces the previous summary and its number
        // shows how many calls arrived.
        notificationManager.notify(10010, summaryNotification);
    }
    public static void clearNotificationNumber() {
        countOfNotification = 0;
    }
    private static PendingIntent getPendingIntent(Context context,String url) {
        Intent intent;

        // A blank url opens the game. A live game activity is brought to the front with
        // SINGLE_TOP|CLEAR_TOP; otherwise NEW_TASK starts it in a new task.
        if (url == null || url.trim().length() == 0) {//open game
            try {
                String classString = context.getPackageName();
                intent = new Intent();
                intent.setClassName(classString, "com.minelor.project.CustomGameActivity");
                intent.setFlags(GameActivity.gameActivity != null ? Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        : Intent.FLAG_ACTIVITY_NEW_TASK);
            } catch (Exception e) {
                // A null PendingIntent leaves the notification without a tap action.
                return null;
            }
        } else {//open url
            intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
        }
        intent.putExtra("ClickNotification", "remove_notification");
        // Request code 0 with flags 0 reuses an existing matching PendingIntent together with its
        // old extras. Intents that differ in their data url still count as distinct.
        return PendingIntent.getActivity(context, 0, intent, 0);
    }
    public static void purge() {
        // getStartLocalPushIntent tolerates the null map left behind, but init must run again
        // before addLocalPush or cancelAllLocalPush.
        GameActivity.gameActivity.mGLView.queueEvent(new Runnable() {
            public void run() {
                releaseJNI();
            }
        });
        if(localPushInfoMap.size() > 0) {
            localPushInfoMap.clear();
        }

        localPushInfoMap = null;
    }

    /**
     * Native counterparts, called from init and from the queued runnable in purge.
     */
    private static native void initJNI();
    private static native void releaseJNI();

}
