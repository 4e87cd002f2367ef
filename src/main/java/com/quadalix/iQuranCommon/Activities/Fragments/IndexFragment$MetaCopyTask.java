/*
 * Copies the meta data files through SurahVerseHelper when resumeWork finds them missing, with the
 * activity's progress overlay shown meanwhile. doInBackground publishes 50 between the two copies,
 * which sets the unpacking message. It publishes 100 at the end, which hides the overlay through
 * the fragment's reloadQuranActivity. onStop cancels a running copy. The screen wake lock that
 * resumeWork takes before starting the task is released by the fragment's pause, stop and destroy
 * callbacks, not here.
 */
package com.quadalix.iQuranCommon.Activities.Fragments;

import android.content.Context;
import android.os.AsyncTask;

import com.quadalix.iQuranCommon.Activities.BaseQuranActivity;
import com.quadalix.iQuranCommon.Helpers.SurahVerseHelper;
import com.quadalix.iQuranCommon.IO.Log;
import com.quadalix.iQuranCommon.R;
import com.quadalix.iQuranCommon.data.adapters.IndexSurahNameAdapter;

class IndexFragment$MetaCopyTask extends AsyncTask<Void, Integer, Void> {
    final IndexFragment fragment;
    private Context context = null;

    public IndexFragment$MetaCopyTask(IndexFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    protected void onCancelled() {
        this.context = null;
    }

    @Override
    protected void onPostExecute(Void result) {
        Log.debug("DEBUG", "iQuran: [onPostExecute] meta copy..");
        // The surah list is redrawn after the copy; the try also covers a list already nulled by
        // onDestroy.
        try {
            ((IndexSurahNameAdapter) this.fragment.surahList.getAdapter()).notifyDataSetChanged();
        } catch (Exception e) {
        }
        this.context = null;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        int value = progress[0];
        // Only the exact values 50 and 100 act, and these are the only values doInBackground
        // publishes.
        if (value == 100) {
            IndexFragment.accessReloadQuranActivity(fragment, true);
        } else if (value == 50) {
            try {
                ((BaseQuranActivity) this.fragment.getSherlockActivity()).setProgressMessage(R.string.unpackingmeta);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onPreExecute() {
        try {
            ((BaseQuranActivity) this.fragment.getSherlockActivity()).showProgress(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        // If either copy throws, the error is logged and 100 is published so the overlay is hidden.
        try {
            // The context given to the constructor is still set here, because it is cleared only
            // in onPostExecute or onCancelled.
            SurahVerseHelper.copyMetaData(this.context, true);
            publishProgress(new Integer[]{new Integer(50)});
            SurahVerseHelper.copyExtraMetaData(this.context, true);
            publishProgress(new Integer[]{new Integer(100)});
        } catch (Exception e) {
            Log.debug("DEBUG", "iQuran: [doInBackground] meta copy failed: " + e);
            e.printStackTrace();
            publishProgress(new Integer[]{new Integer(100)});
        }
        return null;
    }
}
