/*
 * Runs StorageManager.changeStorageLocation off the UI thread. The first argument is the root
 * directory captured when the task was built, and the second is the given source path. When it
 * finishes, the listener's refresh() runs on the UI thread; cancelling drops the listener instead.
 * onProgressUpdate ignores the published progress values 50 and 100.
 */
package com.quadalix.iQuran.util;

import android.content.Context;
import android.os.AsyncTask;

import com.quadalix.iQuran.bookmarks.StorageManager;
import com.quadalix.iQuran.logging.Logger;
import com.quadalix.iQuran.widgets.Refreshable;

public class MigrationTask extends AsyncTask<Void, Integer, Void> {
    private String sourcePath;
    private final String destPath;
    private Refreshable listener;

    public MigrationTask(Context context, String sourcePath) {
        super();

        this.destPath = StorageManager.getRootDir(context).getAbsolutePath();
        this.sourcePath = sourcePath;
    }

    @Override
    protected void onPreExecute() {
        // Nothing to do here
    }

    @Override
    protected Void doInBackground(Void... params) {
        publishProgress(50);

        StorageManager.changeStorageLocation(this.destPath, this.sourcePath);

        publishProgress(100);
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }

    @Override
    protected void onCancelled() {
        this.listener = null;
    }

    @Override
    protected void onPostExecute(Void result) {
        Logger.debug("DEBUG", "iQuran: [onPostExecute] migration done..");
        if (this.listener!= null)
            this.listener.refresh();
        // Released after use so the finished task holds no reference to the listener.
        this.listener = null;
    }

    public void setListener(Refreshable listener) {
        this.listener = listener;
    }
}
