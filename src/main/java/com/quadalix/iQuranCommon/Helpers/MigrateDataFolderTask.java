/*
 * Moves the app's data directory to a new path on a background thread while the hosting activity
 * shows a progress message. onPreExecute shows the message, doInBackground delegates to
 * performMigration, which calls FileManager.migrateStorage and records whether it succeeded, and
 * onPostExecute delegates to onMigrationDone. That method hides the progress, notifies the
 * listener and, on success, shows the restart prompt. The context is expected to be a
 * BaseQuranActivity and is dropped once the task finishes or is cancelled.
 */
package com.quadalix.iQuranCommon.Helpers;

import android.content.Context;
import android.os.AsyncTask;

import com.quadalix.iQuranCommon.Activities.BaseQuranActivity;
import com.quadalix.iQuranCommon.IO.Log;
import com.quadalix.iQuranCommon.R;
import com.quadalix.iQuranCommon.Views.IMigrationTaskListener;
import com.quadalix.iQuranCommon.data.FileManager;

public class MigrateDataFolderTask extends AsyncTask<Void, Integer, Void> {
    Context context = null;
    private IMigrationTaskListener listener;
    private String path;
    /**
     * Written on the worker thread and read in onMigrationDone on the UI thread; AsyncTask makes
     * the write visible there without extra locking.
     */
    private boolean success;

    @Override
    protected Void doInBackground(Void... voids) {
        return performMigration(voids);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        onMigrationDone(aVoid);
    }

    public MigrateDataFolderTask(Context context, String path) {
        this.context = context;
        this.path = path;
    }

    protected Void performMigration(Void... voids) {
        // The published values 50 and 100 reach onProgressUpdate, which ignores them.
        publishProgress(new Integer[]{new Integer(50)});
        // Source is the absolute path of the current base directory; the destination is the path
        // given to the constructor.
        this.success = FileManager.migrateStorage(this.context, FileManager.getBaseDirectory(this.context).getAbsolutePath(), this.path);
        publishProgress(new Integer[]{new Integer(100)});
        return null;
    }

    protected void onPreExecute() {
        // A context that is not a BaseQuranActivity causes a ClassCastException that is only
        // printed, so the migration still runs with no progress message.
        try {
            ((BaseQuranActivity) this.context).showProgressMessage(R.string.migrating_database);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onProgressUpdate(Integer... progress) {
    }

    protected void onMigrationDone(Void aVoid) {
        Log.debug("DEBUG", "iQuran: [onPostExecute] migration done..");
        // Failures while hiding are printed rather than thrown so the listener and the restart
        // prompt still run.
        try {
            ((BaseQuranActivity) this.context).hideProgress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (this.listener != null) {
            this.listener.onMigrationFinished();
        }
        // onPostExecute already runs on the UI thread, so runOnUiThread executes the prompt
        // immediately, while context is still set; clearing context before this call would leave
        // the prompt without one.
        if (this.success) {
            ((BaseQuranActivity) this.context).runOnUiThread(new MigrateDataFolderTask$1(this));
        }
        // Releases the activity reference so the finished task does not keep it alive.
        this.context = null;
    }

    protected void onCancelled() {
        this.context = null;
    }

    public void setListener(IMigrationTaskListener listener) {
        this.listener = listener;
    }
}
