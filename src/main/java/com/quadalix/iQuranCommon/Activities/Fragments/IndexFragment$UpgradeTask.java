/*
 * Deletes the old audio folders of reciters marked upgradable, after the user confirms the upgrade
 * prompt. startUpgrade takes a wake lock and shows the progress overlay before executing it. The
 * result goes back through saveAudioDataState: 100 on success records the upgrade, 50 after an
 * unexpected error leaves it unrecorded, and cancellation from onPause, onStop or onDestroy also
 * reports false. Each of these paths hides the overlay and reloads the download marks.
 */
package com.quadalix.iQuranCommon.Activities.Fragments;

import android.os.AsyncTask;

import com.quadalix.iQuranCommon.Helpers.AudioHelper;
import com.quadalix.iQuranCommon.Helpers.ChapterHelper;
import com.quadalix.iQuranCommon.IO.Log;
import com.quadalix.iQuranCommon.QuranContext;
import com.quadalix.iQuranCommon.data.FileManager;

import java.io.File;

class IndexFragment$UpgradeTask extends AsyncTask<Void, Integer, Void> {
    final IndexFragment fragment;
    boolean cancelled = false;

    IndexFragment$UpgradeTask(IndexFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onCancelled() {
        // AsyncTask delivers no progress after cancellation, so this call is what clears the
        // overlay when the task is stopped.
        this.cancelled = true;
        IndexFragment.accessSaveAudioDataState(fragment, false);
    }

    @Override
    protected void onPostExecute(Void result) {
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        int value = progress[0];
        if (value == 100) {
            IndexFragment.accessSaveAudioDataState(fragment, true);
        } else if (value == 50) {
            IndexFragment.accessSaveAudioDataState(fragment, false);
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // delete the old audio folders of every reciter that needs the upgrade
            for (int i = 0; (i < ChapterHelper.getReciterCount()) && (!this.cancelled); i++) {
                // Nothing is deleted unless ChapterHelper.audioUpgradeEnabled is set. Each
                // reciter's folder is the entry in the audio directory named by its index.
                if ((ChapterHelper.audioUpgradeEnabled) && (AudioHelper.isUpgradableReciter(i))) {
                    try {
                        File file = new File(FileManager.getAudioDir(QuranContext.getContext()), "" + i);
                        if (file.exists()) {
                            IndexFragment.accessDeleteRecursively(this.fragment, file);
                            Log.debug("iQuran Audio", "UPGRADE: Deleted path: " + file);
                        }
                    } catch (Exception e) {
                    }
                }
            }
            // Failures on single folders are swallowed above, so 100 is published even when some
            // folders remain.
            publishProgress(new Integer[]{new Integer(100)});
        } catch (Exception e) {
            publishProgress(new Integer[]{new Integer(50)});
        }
        return null;
    }
}
