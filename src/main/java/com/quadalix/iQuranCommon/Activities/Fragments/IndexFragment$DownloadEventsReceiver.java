/*
 * Turns DownloadService broadcasts into updates of the fragment's inline download bar. The
 * fragment registers this one receiver for six actions in onCreateView and unregisters it in
 * onDestroy, and actions are compared case-insensitively. Bar changes are applied only when the
 * isNotTabletLayout flag is set. On tablet layouts only the list refresh after the queue completes
 * takes effect.
 */
package com.quadalix.iQuranCommon.Activities.Fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quadalix.iQuranCommon.IO.Log;
import com.quadalix.iQuranCommon.R;
import com.quadalix.svc.DownloadService;

public class IndexFragment$DownloadEventsReceiver extends BroadcastReceiver {
    final IndexFragment fragment;

    public IndexFragment$DownloadEventsReceiver(IndexFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (DownloadService.Broadcasts.DOWNLOAD_FINISHED.equalsIgnoreCase(intent.getAction())) {
                // Finished, failed and cancelled all just hide the bar. Started shows it at 0,
                // which showDownloadProgress draws as a spinning bar reading Downloading....
                if (fragment.getResources().getBoolean(R.bool.isNotTabletLayout)) {
                    fragment.hideDownloadProgress();
                }
            } else if (DownloadService.Broadcasts.DOWNLOAD_FAILED.equalsIgnoreCase(intent.getAction())) {
                if (fragment.getResources().getBoolean(R.bool.isNotTabletLayout)) {
                    fragment.hideDownloadProgress();
                }
            } else if (DownloadService.Broadcasts.DOWNLOAD_STARTED.equalsIgnoreCase(intent.getAction())) {
                if (fragment.getResources().getBoolean(R.bool.isNotTabletLayout)) {
                    IndexFragment.accessShowDownloadProgress(fragment, 0, false);
                }
            } else if (DownloadService.Broadcasts.DOWNLOAD_CANCELLED.equalsIgnoreCase(intent.getAction())) {
                if (fragment.getResources().getBoolean(R.bool.isNotTabletLayout)) {
                    fragment.hideDownloadProgress();
                }
            } else if (DownloadService.Broadcasts.DOWNLOAD_PROGRESS.equalsIgnoreCase(intent.getAction())) {
                if (fragment.getResources().getBoolean(R.bool.isNotTabletLayout)) {
                    long total = intent.getLongExtra("totalSize", 0L);
                    long downloaded = intent.getLongExtra("bytesDownloaded", 0L);
                    int progress;
                    // without a known total size the progress is given in kilobytes
                    if (total != 0L) {
                        // Example: 500000 of 2000000 bytes gives 25 (percent). With a total of 0,
                        // 307200 bytes gives 300, shown as KB because the indeterminate flag
                        // passed below is then true.
                        progress = (int) (downloaded * 100.0D / total);
                    } else {
                        progress = (int) (downloaded / 1024.0D);
                    }
                    Log.debug("iQuranAudio", "DownloadProgressUpdate: " + downloaded + " / " + total + "  = " + progress + "%");
                    IndexFragment.accessShowDownloadProgress(fragment, progress, total == 0L);
                }
            } else if (DownloadService.Broadcasts.QUEUE_COMPLETED.equalsIgnoreCase(intent.getAction())) {
                // Queue completion refreshes the list's download marks on every layout, not only
                // on phone layouts.
                if (fragment.getResources().getBoolean(R.bool.isNotTabletLayout)) {
                    fragment.hideDownloadProgress();
                }
                fragment.refreshSurahList();
            }
        } catch (Exception e) {
            // Any exception while handling a broadcast hides the bar and refreshes the list, here
            // without the layout check.
            fragment.hideDownloadProgress();
            fragment.refreshSurahList();
        }

    }
}
