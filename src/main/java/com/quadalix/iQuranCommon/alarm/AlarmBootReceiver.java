/*
 * Logs the received broadcast's action (or null when there is no intent) and, whatever the action,
 * has QuranController schedule the chapter 18 alarm again.
 */
package com.quadalix.iQuranCommon.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quadalix.iQuranCommon.IO.Log;
import com.quadalix.iQuranCommon.data.QuranController;

public class AlarmBootReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.info("INFO", "iQuran Alarm Boot Received Broadcast: " + (intent != null ? intent.getAction() : null));
        QuranController.getInstance(context).scheduleChapter18Alarm();
    }
}
