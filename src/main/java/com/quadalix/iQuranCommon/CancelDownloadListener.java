/*
 * Dialog button handler that stops a running surah download. It releases the screen's power lock,
 * retitles the progress dialog, and asks the screen's downloadTask to cancel, interrupting its
 * worker thread.
 */
package com.quadalix.iQuranCommon;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

class CancelDownloadListener implements DialogInterface.OnClickListener
{
	private IndexScreen screen;

    CancelDownloadListener(IndexScreen sc) {
		this.screen = sc;
	}


	@Override
	public void onClick(
			DialogInterface dialog, 
			int which
			)
	{
		screen.stopPowerManagerLock();
		Log.d("iQuranAudio","iQuran: CANCELLING DOWNLOAD");
		
		// The cast assumes this listener is attached only to a ProgressDialog. Any other dialog
		// type throws ClassCastException here, outside the try.
		ProgressDialog pdialog = (ProgressDialog) dialog;
		pdialog.setTitle(screen.getResources().getString(R.string.D));
		try
        {
            // Cancellation is tried only for a task that exists, is not yet cancelled and has not
            // finished. cancel(true) then leads AsyncTask to run DownloadSurahTask.onCancelled.
            if (screen.downloadTask != null && !screen.downloadTask.isCancelled() &&
                    (screen.downloadTask.getStatus() != AsyncTask.Status.FINISHED))
            {
                if (screen.downloadTask.cancel(true))
                    Log.d("iQuranAudio", "iQuran: [SUCCESS IN CANCELLATION]");
                else
                    Log.d("iQuranAudio", "iQuran: [COULD NOT CANCEL!!!]");
            }
        }
        catch (Exception ex)
        {}
	}
}
