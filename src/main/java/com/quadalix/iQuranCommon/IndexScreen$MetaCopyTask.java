/*
 * Copies and then loads surah and verse metadata off the UI thread, reporting two progress steps
 * to the index screen. Progress 50 follows the copy and updates the message of the screen's
 * metadata dialog. Progress 100 calls IndexScreen.onMetaCopyComplete. The context reference is
 * dropped when the task finishes or is cancelled.
 */
package com.quadalix.iQuranCommon;

import android.content.Context;
import android.os.AsyncTask;

import com.quadalix.iQuranCommon.Helpers.SurahVerseHelper;

class IndexScreen$MetaCopyTask extends AsyncTask {

    private IndexScreen screen;
	/**
	 * Cleared in onPostExecute and onCancelled so the finished task no longer holds the context.
	 */
	private Context context = null;

    public IndexScreen$MetaCopyTask(IndexScreen screen, Context context) {
        super();
        this.screen = screen;
        this.context = context;
    }

    private Void copyMeta() {

        // A failure in either step still publishes 100, so
        // onMetaCopyComplete runs for this task.
        try {
        	SurahVerseHelper.copyMetaData(context);
        	publishProgress(50);
            SurahVerseHelper.loadMetaData();
        	publishProgress(100);
        	
        } catch (Exception ex) {
        	publishProgress(100);
        }
        return null;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return copyMeta();
    }

    @Override
    protected void onCancelled() {
    	context = null;
    }

    @Override
    protected void onPostExecute(Object result) {
    	context = null;
    }

    @Override
    protected void onProgressUpdate(Object... progress) {
        // Progress values arrive on the UI thread, and only 50 and 100 are acted on. The cast
        // assumes an Integer was published.
        int perc = (Integer) progress[0];
        
        if (perc == 100) {
        	IndexScreen.onMetaCopyComplete(screen);
        }
        else if (perc == 50) {
            try {
            	screen.metaDialog.setMessage(screen.getResources().getString(R.string.dX));
            }
            catch (Exception ex) {
            	
            }
        }
    }

    
}
