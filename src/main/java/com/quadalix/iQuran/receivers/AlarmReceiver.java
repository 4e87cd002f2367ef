/*
 * Turns the chapter 18 alarm broadcast into a reminder notification and re-arms the alarm.
 * onReceive filters on the action. showKahfNotification reads the last-read timestamp from shared
 * preferences and, if chapter 18 was not opened today, posts a notification whose tap opens
 * IndexScreen at surah 18, verse 1 on a built back stack. On Android O and later the channel is
 * created first, because the builder posts to that channel id.
 */
package com.quadalix.iQuran.receivers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.quadalix.iQuran.R;
import com.quadalix.iQuran.bookmarks.BookmarkStore;
import com.quadalix.iQuran.logging.DateUtils;
import com.quadalix.iQuran.screens.index.IndexScreen;
import com.quadalix.iQuran.util.QuranUtils;

import java.util.Date;

public class AlarmReceiver extends BroadcastReceiver
{
	/**
	 * The low-importance reminder channel is created only when no channel with this id exists, so
	 * repeated alarms reuse the same channel.
	 */
	private void createReminderChannel(Context context, NotificationManager notificationManager)
	{
		String channelName = context.getString(R.string.iquran_chapter18_notification_title);

		NotificationChannel notificationChannel = new NotificationChannel("sura_kahf_reminder_channel", channelName, NotificationManager.IMPORTANCE_LOW);

		NotificationChannel existingChannel = notificationManager.getNotificationChannel("sura_kahf_reminder_channel");

		if (existingChannel == null)
			notificationManager.createNotificationChannel(notificationChannel);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// The action match ignores case, and any other action is dropped without rescheduling.
		// Rescheduling follows the notification step even when that step skips because the chapter
		// was read today, so the reminder keeps recurring.
		if ("com.quadalix.iquran.alarms.CHAPTER18".equalsIgnoreCase(intent.getAction()))
		{
			showKahfNotification(context);
			BookmarkStore.instance.scheduleChapter18Alarm();
		}
	}

    private void showKahfNotification(Context context)
	{
		final SharedPreferences prefs = context.getSharedPreferences(QuranUtils.getPrefsName(), Context.MODE_PRIVATE);

		long lastOpenedChapter18 = prefs.getLong("last_surah18_read", 0); // 0 = 1970 (if never opened)

		if (DateUtils.isToday(new Date(lastOpenedChapter18))) // Last chapter 18 opening is today, no need to show notification.
		{
			Log.i(AlarmReceiver.class.getName(), "Al-Kahf was already opened today, skipping notification");
			return;
		}

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService("notification");

		// The same value is the notify id and the PendingIntent request code. A newer reminder
		// therefore replaces an older one instead of stacking, and FLAG_UPDATE_CURRENT refreshes
		// the existing PendingIntent's extras.
		final int NOTIFICATION_ID = 18;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			createReminderChannel(context, notificationManager);
		}

		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(context, "sura_kahf_reminder_channel");
		mBuilder.setSmallIcon(R.drawable.read_quran_alert);
		mBuilder.setContentTitle(context.getString(R.string.iquran_chapter18_notification_title));
		mBuilder.setContentText(context.getString(R.string.iquran_chapter18_notification_info));
		mBuilder.setTicker(context.getString(R.string.iquran_chapter18_notification_info));
		mBuilder.setAutoCancel(true);
		mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);

		// The extras point the screen at surah 18, verse 1 with forced focus. REORDER_TO_FRONT
		// brings an IndexScreen already in the task forward rather than adding another copy.
		Intent resultIntent = new Intent(context, IndexScreen.class);
		resultIntent.putExtra("surah", 18);
		resultIntent.putExtra("verse", 1);
		resultIntent.putExtra("forcefocus", true);
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		// The stack builder object will contain an artificial back stack for the
		// started Activity.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		// Adds the back stack for the Intent
		stackBuilder.addParentStack(IndexScreen.class);

		// Adds the Intent that starts the Activity to the top of the stack
		stackBuilder.addNextIntent(resultIntent);
		PendingIntent resultPendingIntent =
				stackBuilder.getPendingIntent(NOTIFICATION_ID, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		notificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

}
