/*
 * Handles the chapter 18 alarm broadcast. When the action matches, it posts a reminder
 * notification unless Al-Kahf was already opened today, then schedules the next alarm through
 * QuranController. The last-opened time comes from the shared preferences file named by
 * ChapterHelper. Tapping the notification opens chapter 18 at verse 1 on top of an artificial back
 * stack whose parents come from IndexActivity.
 */
package com.quadalix.iQuranCommon.alarm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.quadalix.iQuranCommon.Activities.IndexActivity;
import com.quadalix.iQuranCommon.Activities.SurahViewActivity;
import com.quadalix.iQuranCommon.Helpers.ChapterHelper;
import com.quadalix.iQuranCommon.Helpers.DatesHelper;
import com.quadalix.iQuranCommon.R;
import com.quadalix.iQuranCommon.data.QuranController;

import java.util.Date;

public class AlarmReceiver extends BroadcastReceiver
{
    /**
     * The action string the alarm intent must carry for onReceive to do anything.
     */
    final public static class BroadcastActions
    {
        public static final String chapter18Action = "com.quadalix.iquran.alarms.CHAPTER18";
    }

    /**
     * Preferences key holding the epoch-millisecond time Al-Kahf was last opened; the notification
     * is skipped when that time falls on today.
     */
    public static final String lastSurah18ReadKey = "last_surah18_read";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The comparison ignores case, and any other action is ignored, so neither a notification
        // nor a rescheduling happens for it.
        if (BroadcastActions.chapter18Action.equalsIgnoreCase(intent.getAction()))
        {
            showChapter18Notification(context);
            // Rescheduling runs after every matching alarm, even when the notification was skipped
            // because the chapter was already read today.
            QuranController.getInstance(context).scheduleChapter18Alarm();
        }
    }

    private void showChapter18Notification(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(ChapterHelper.getPreferencesName(), Context.MODE_PRIVATE);

        // A missing key yields 0, the start of the epoch, so a chapter that was never opened does
        // not suppress the reminder.
        Date opened = new Date(prefs.getLong(lastSurah18ReadKey, 0));
        if (DatesHelper.isToday(opened))
        {
            android.util.Log.i(AlarmReceiver.class.getName(), "Al-Kahf was already opened today, skipping notification");
            return;
        }

        int icon = R.drawable.read_quran_alert;

        // Before Honeycomb (API 11) the grey variant of the icon is used instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
        {
            icon = R.drawable.read_quran_alert_grey;
        }

        long when = System.currentTimeMillis();

        // The ticker repeats the info text, and the defaults add the system sound, vibration and
        // lights to the notification.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(icon)
                        .setContentTitle(context.getString(R.string.iquran_chapter18_notification_title))
                        .setContentText(context.getString(R.string.iquran_chapter18_notification_info))
                        .setTicker(context.getString(R.string.iquran_chapter18_notification_info))
                	    .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS);

        Intent notificationIntent = null;

        // The tablet-layout boolean resource picks the target: tablets open IndexActivity and
        // other layouts open SurahViewActivity.
        if (context.getResources().getBoolean(R.bool.isTabletLayout))
        {
            notificationIntent = new Intent(context, IndexActivity.class);
        } else
        {
            notificationIntent = new Intent(context, SurahViewActivity.class);
        }

        // Load Al-kahf
        notificationIntent.putExtra("surah", 18);
        notificationIntent.putExtra("verse", 1);
        notificationIntent.putExtra("forcefocus", true);
        // REORDER_TO_FRONT brings an already running instance of the target activity forward
        // instead of stacking a new copy on top of it.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // The stack builder object will contain an artificial back stack for the
        // started Activity.
        // This ensures that navigating backward from the Activity leads out of
        // your application to the Home screen.

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(IndexActivity.class);
        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(notificationIntent);

        // Request code 18 with FLAG_UPDATE_CURRENT reuses one PendingIntent across alarms and
        // overwrites its extras rather than creating another.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
                18,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        mBuilder.setContentIntent(resultPendingIntent);

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The id allows updating the notification later on.
        mNotificationManager.notify(18, mBuilder.build());
    }
}
