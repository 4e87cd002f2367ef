/*
 * Follows the Friday reminder from start to end. Opening a BookmarkStore schedules the alarm; the
 * test checks its trigger time and target, then feeds the saved intent to AlarmReceiver and
 * inspects the posted notification. A second test shows that a recent read of surah 18, stored in
 * preferences, suppresses the notification.
 */
package com.quadalix.iQuran.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.quadalix.iQuran.bookmarks.BookmarkStore;
import com.quadalix.iQuran.screens.index.IndexScreen;
import com.quadalix.iQuran.util.QuranUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.Date;

/**
 * The Friday al-Kahf reminder: BookmarkStore sets the alarm, AlarmReceiver posts the notification.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void alarmIsSetForNextFridayAtThreeAndFiringItPostsTheNotification() {
        new BookmarkStore().closeDatabase(); // the store sets the alarm when it opens
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertNotNull(alarm);

        // The expected time is the next Friday at 15:00:00.000 strictly after now. On a Friday at
        // 14:00 it is today; at 16:00 it is seven days later.
        Calendar expected = Calendar.getInstance();
        Calendar now = (Calendar) expected.clone();
        expected.set(Calendar.HOUR_OF_DAY, 15);
        expected.set(Calendar.MINUTE, 0);
        expected.set(Calendar.SECOND, 0);
        expected.set(Calendar.MILLISECOND, 0);
        while (expected.get(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY || !expected.after(now))
            expected.add(Calendar.DAY_OF_YEAR, 1);
        // Comparing Dates rather than longs makes a failure print readable times.
        assertEquals(new Date(expected.getTimeInMillis()), new Date(alarm.triggerAtTime));
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());

        new AlarmReceiver().onReceive(app, fired);

        Notification notification = shadowOf(notifications).getNotification(18);
        assertNotNull(notification);
        Intent[] opened = shadowOf(notification.contentIntent).getSavedIntents();
        // The content intent may carry several intents; the last one is the screen that opens,
        // here IndexScreen at surah 18.
        Intent open = opened[opened.length - 1];
        assertEquals(IndexScreen.class.getName(), open.getComponent().getClassName());
        assertEquals(18, open.getIntExtra("surah", 0));
    }

    @Test
    public void noNotificationWhenSurah18WasReadToday() {
        // Storing now as the last read time marks surah 18 as read today, so the receiver must
        // post nothing.
        app.getSharedPreferences(QuranUtils.getPrefsName(), Context.MODE_PRIVATE).edit()
                .putLong("last_surah18_read", new Date().getTime()).commit();

        // The intent is built with the receiver's action string directly, not fired by an alarm.
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class).setAction("com.quadalix.iquran.alarms.CHAPTER18"));

        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
