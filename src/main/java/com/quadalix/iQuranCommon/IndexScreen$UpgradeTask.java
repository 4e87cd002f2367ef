/*
 * Moves the numbered audio folders under iQuran/audio on external storage out of the way on a
 * background thread and reports the outcome to the owning IndexScreen. The work runs in
 * doInBackground, which publishes a single progress code when it ends. onProgressUpdate turns that
 * code into a setUpgradeStatus call on the UI thread. onCancelled sets the flag that the loop
 * condition tests and reports failure to the screen.
 */
package com.quadalix.iQuranCommon;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.quadalix.iQuranCommon.Helpers.AudioHelper;
import com.quadalix.iQuranCommon.Helpers.ChapterHelper;

import java.io.File;

class IndexScreen$UpgradeTask extends AsyncTask {
	private boolean cancelled = false;
	private IndexScreen screen;

	IndexScreen$UpgradeTask(IndexScreen indexScreen) {
		this.screen = indexScreen;
	}

	// Moves each existing audio folder aside, deleting it when the rename fails
	private Void upgradeAudioFolders() {
		try {
			File storageDir = Environment.getExternalStorageDirectory();
			// Indices 0 to 8; an index is skipped when ChapterHelper has audio support off or
			// AudioHelper reports no audio for it.
			for (int i = 0; (i < 9) && (!this.cancelled); i++) {
				if ((!ChapterHelper.supportsAudio) || (!AudioHelper.hasAudio(i))) {
					continue;
				}
				try {
					File audioFolder = new File(
							storageDir.getPath() + "/iQuran/"
									+ "audio" + "/" + i);
					if (audioFolder.exists()) {
						if (!audioFolder.renameTo(new File(
								storageDir.getPath()
										+ "/iQuran/"
										+ "audio" + "/"
										+ i + "_old"))) {
							Log.d("iQuran Audio",
									"UPGRADE: Deleting path: "
											+ audioFolder);
							this.screen.deleteRecursive(audioFolder);
						} else {
							Log.d("iQuran Audio",
									"UPGRADE: Renamed path: "
											+ audioFolder);
						}
					}
				} catch (Exception e) {
					// A failure on one folder is swallowed so the remaining indices are still
					// processed.
					continue;
				}

			}
			// Reached even if individual folders failed, so 100 means the loop finished, not that
			// every folder moved.
			publishProgress(new Integer[] { new Integer(100) });
		} catch (Exception e) {
			// Only errors outside the per-folder try land here.
			publishProgress(new Integer[] { new Integer(50) });
			return null;
		}

		return null;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return upgradeAudioFolders();
	}

	@Override
	protected void onCancelled() {
		this.cancelled = true;
		this.screen.setUpgradeStatus(false);
	}

	@Override
	protected void onPostExecute(Object result) {
	}

	// 100 reports success, 50 reports failure
	@Override
	protected void onProgressUpdate(Object[] values) {
		// This task only publishes Integer[] values, which makes this cast hold.
		Integer[] progress = (Integer[]) values;
		int i = progress[0].intValue();
		if (i == 100)
			this.screen.setUpgradeStatus(true);
		else if (i == 50)
			this.screen.setUpgradeStatus(false);
	}
}
