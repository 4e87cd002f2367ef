/*
 * Reschedules the chapter 18 alarm through BookmarkStore whenever a broadcast arrives, after
 * logging its action, which is null-safe when the intent is null.
 */
package com.quadalix.iQuran.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quadalix.iQuran.bookmarks.BookmarkStore;
import com.quadalix.iQuran.logging.Logger;

public class AlarmBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info("INFO", "iQuran Alarm Boot Received Broadcast: " + (intent == null ? null : intent.getAction()));
        BookmarkStore.instance.scheduleChapter18Alarm();
    }
}
