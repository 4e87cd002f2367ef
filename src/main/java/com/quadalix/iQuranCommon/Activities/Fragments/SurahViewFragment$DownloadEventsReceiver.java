/*
 * Receives download service broadcasts and turns each action into fragment UI updates: completion
 * passes the surah and reciter numbers on, an error hides the progress and shows a message with
 * the error text, start and cancel show or hide the progress, and progress updates compute a
 * display value.
 */
package com.quadalix.iQuranCommon.Activities.Fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quadalix.iQuranCommon.IO.Log;
import com.quadalix.iQuranCommon.R;
import com.quadalix.svc.DownloadService;

public class SurahViewFragment$DownloadEventsReceiver extends BroadcastReceiver {
    private SurahViewFragment fragment;

    public SurahViewFragment$DownloadEventsReceiver(SurahViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Actions compare without regard to case, and an intent with no action matches none of
        // them; missing surah or reciter extras arrive as -1.
        if (DownloadService.Broadcasts.downloadCompletedAction.equalsIgnoreCase(intent.getAction())) {
            fragment.downloadCompleted(intent.getIntExtra("surah", -1), intent.getIntExtra("reciter", -1));
        } else if (DownloadService.Broadcasts.downloadErrorAction.equalsIgnoreCase(intent.getAction())) {
            fragment.hideDownloadProgress();
            fragment.showMessage(fragment.getString(R.string.cc, intent.getStringExtra("error")));
        } else if (DownloadService.Broadcasts.downloadStartedAction.equalsIgnoreCase(intent.getAction())) {
            fragment.showDownloadProgress(0, false);
        } else if (DownloadService.Broadcasts.downloadCancelledAction.equalsIgnoreCase(intent.getAction())) {
            fragment.hideDownloadProgress();
        } else if (DownloadService.Broadcasts.downloadProgressAction.equalsIgnoreCase(intent.getAction())) {
            long totalSize = intent.getLongExtra("totalSize", 0);
            long bytesDownloaded = intent.getLongExtra("bytesDownloaded", 0);
            int perc = 0;
            // With a known size the value is a percentage, e.g. 512000 of 2048000 bytes gives 25;
            // with size 0 it is the kilobytes so far, e.g. 307200 bytes gives 300, and the second
            // argument flags that case.
            if (totalSize != 0) {
                perc = (int) (bytesDownloaded * 100.0 / totalSize);
            } else
                perc = (int) (bytesDownloaded / 1024.0);
            Log.debug("iQuranAudio", "DownloadProgressUpdate: " + bytesDownloaded + " / " + totalSize + "  = " + perc + "%");
            fragment.showDownloadProgress(perc, totalSize == 0);
        }
    }
}
