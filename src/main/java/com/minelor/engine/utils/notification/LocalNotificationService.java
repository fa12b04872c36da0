/*
 * Background service that shows scheduled local notifications. Each start intent carries parallel
 * arrays of message texts and fire times in epoch milliseconds, and onStartCommand schedules one
 * TimerTask per time that is not in the past on a daemon Timer. Each task posts a notification
 * that opens the game activity; a task whose time is at or past latestTime also stops the service,
 * and onDestroy then cancels the timer. A start whose flags equal START_STICKY proceeds only when
 * the build or combat switch is stored as true in the game's shared preferences. The timer and
 * latestTime are shared between onStartCommand and the tasks, and every new start resets both.
 */
package com.minelor.engine.utils.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.minelor.engine.GameActivity;
import com.minelor.engine.R;
import com.minelor.engine.utils.system.DebugUtil;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class LocalNotificationService extends Service {
    private final static boolean DEBUG = false;

    /**
     * Times up to this many milliseconds before now are still scheduled; Timer runs a task for a
     * past Date immediately.
     */
    private static final long CURRENT_TIME_SHIFT = 1000;
    private static final String TAG = "LocalNotificationService";
    
    /**
     * Extras holding a String[] of texts and a long[] of fire times in epoch milliseconds; index i
     * of one matches index i of the other.
     */
    public static final String KEY_NOTIFICATION_CONTENTS = "NOTIFICATION_CONTENTS";
    public static final String KEY_NOTIFICATION_TIMES = "NOTIFICATION_TIMES";
    
    /**
     * Preference keys of the two boolean switches, also written by
     * NotificationUtils.setLocalPushSwitch.
     */
    public static final String KEY_IS_LOCAL_PUSH_BUILD = "BUILD";
    public static final String KEY_IS_LOCAL_PUSH_COMBAT = "COMBAT";
    public static final String KEY_IS_LOCAL_PUSH_ON_FOREGROUND = "KEY_NOTIFICATION_SERVICE_ON_FOREGROUND";
    

    /**
     * Largest fire time in the current batch, past times included; the task whose time reaches it
     * stops the service.
     */
    private long latestTime = 0;
    private Timer notifyTaskTimer;
    private CharSequence notifyTitle;
    private NotificationManager notificationManager;
    private Bitmap mIcon = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notifyTitle = getText(R.string.local_notification_title);
        mIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon);
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (canStartNotification(intent, flags)) {
            // The times array must be at least as long as the contents array, because the loop
            // indexes both by position.
            String[] notificationContents = intent.getStringArrayExtra(KEY_NOTIFICATION_CONTENTS);
            long[] notificationTimes = intent.getLongArrayExtra(KEY_NOTIFICATION_TIMES);

            // A new start replaces the schedule of the one before
            if (notifyTaskTimer != null) {
                notifyTaskTimer.cancel();
                latestTime = 0;
            }
            // Create a timer to complete the notification task
            notifyTaskTimer = new Timer("LocalNotificationService Timer", true);
            int notifyCount = 0;
            long notifyTime = 0;
            Date when;
            long currentTime = System.currentTimeMillis() - CURRENT_TIME_SHIFT;// minus 1s for margin error
            DebugUtil.LogVerbose(TAG, "currentTime = " + currentTime);
            for (int i = 0; i < notificationContents.length; i++) {
                notifyTime = notificationTimes[i];

                // Update the latest timer
                if (latestTime < notifyTime) {
                    latestTime = notifyTime;
                }

                DebugUtil.LogVerbose(TAG, "notifyTime = " + notifyTime);

                when = new Date(notifyTime);

                // Example: with now = 100000, currentTime is 99000, so a time of 99500 is
                // scheduled and fires at once, while 98000 is only logged.
                if (notifyTime >= currentTime) {
                    notifyCount++;
                    // Notification ids are the index plus 200. A later batch therefore reuses ids
                    // 200, 201 and so on, replacing notifications still shown at the same
                    // positions.
                    notifyTaskTimer.schedule(getTimerTask(getId(i), notificationContents[i], notifyTime), when);
                } else {
                    DebugUtil.LogVerbose(TAG, String.format(
                        "Notification content: %s, time: %s will not trigger because time out!!",
                        notificationContents[i], when.toLocaleString()));
                }
            }

            // Nothing was scheduled, so the service has nothing to do
            if (notifyCount == 0) {
                // Stops at once, since no task exists that would call stopSelf later.
                this.stopSelf();
                return Service.START_NOT_STICKY;
            }
        } else {
            this.stopSelf();
            return Service.START_NOT_STICKY;
        }
        // START_REDELIVER_INTENT has the system resend this intent if the process dies before the
        // service stops. A redelivered start carries START_FLAG_REDELIVERY, whose value 1 equals
        // START_STICKY, so canStartNotification then checks the switches.
        return Service.START_REDELIVER_INTENT;
    }

    private boolean canStartNotification(Intent intent, int flags) {
        boolean canStart = true;
        // A first start, with flags 0, skips the switch check entirely.
        if (flags == START_STICKY) {
            try {
                // Any exception here, such as a null GameActivity.gameActivity, counts as not
                // allowed to start.
                boolean isBuilding = getSharedPreferences(GameActivity.gameActivity.getSharedPreferenceName(), Context.MODE_PRIVATE)
                        .getBoolean(KEY_IS_LOCAL_PUSH_BUILD, false);
                
                boolean isCombat = getSharedPreferences(GameActivity.gameActivity.getSharedPreferenceName(), Context.MODE_PRIVATE)
                        .getBoolean(KEY_IS_LOCAL_PUSH_COMBAT, false);
                if(!(isBuilding || isCombat)){
                    canStart = false;
                }
            } catch (Exception e) {
                canStart = false;
            }
        }

        if (canStart) {
            // A null intent or a missing array makes onStartCommand stop the service before it
            // reads the extras.
            if (intent == null) {
                canStart = false;
            } else {
                String[] notificationContents = intent.getStringArrayExtra(KEY_NOTIFICATION_CONTENTS);
                long[] notificationTimes = intent.getLongArrayExtra(KEY_NOTIFICATION_TIMES);
                if (notificationContents == null || notificationTimes == null) {
                    canStart = false;
                }
            }
        }
        return canStart;
    }

    private int getId(int i) {
        // For example, index 0 maps to id 200 and index 3 maps to id 203.
        return i + 200;
    }

    private TimerTask getTimerTask(final int id, final String content, final long notifyTime) {
        
        return new TimerTask() {

            @Override
            public void run() {
                notificationManager.notify(id, getNotification(content, notifyTime));
                // Runs on the timer thread. Using >= lets the task holding the latest time trigger
                // stopSelf, which leads to onDestroy cancelling the timer.
                if(notifyTime >= latestTime){
                    LocalNotificationService.this.stopSelf();
                }
            }
        };
    }

    private Notification getNotification(String content, long when) {
        // The title and large icon come from onCreate. setWhen shows the scheduled time rather
        // than the moment of posting, and auto-cancel removes the notification when it is tapped.
        Notification notification = new NotificationCompat.Builder(this).setContentTitle(notifyTitle)
                .setContentText(content).setContentIntent(getPendingIntent()).setSmallIcon(R.drawable.icon_push)
                .setLargeIcon(mIcon).setWhen(when).setLights(Color.RED, 1000, 500).setAutoCancel(true).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .build();
        return notification;
    }

    private PendingIntent getPendingIntent() {
        // The PendingIntent to launch our activity if the user selects this notification
        String mClassName = getPackageName();
        Intent intent = new Intent();
        // The activity is addressed by its class-name string; SINGLE_TOP with CLEAR_TOP reuses a
        // running instance instead of stacking a new one.
        intent.setClassName(mClassName, "com.minelor.project.CustomGameActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT gives all these notifications one shared
        // PendingIntent, updated in place.
        return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onDestroy() {
        // Release notification task timer
        if (notifyTaskTimer != null) {
            // cancel drops every scheduled task, purge clears them from the queue, and nulling the
            // field lets a later start create a fresh timer.
            notifyTaskTimer.cancel();
            notifyTaskTimer.purge();
            notifyTaskTimer = null;
        }
        super.onDestroy();
    }
}
