/*
 * Moves bookmarks kept as per-chapter text files into the QuranController store, then deletes
 * those files and their folder. resumeWork starts it when storage is mounted and files are
 * waiting. doInBackground reads chapters 1 to 114 and publishes a percentage after each one.
 * onProgressUpdate sets the activity's progress message at 50 and hides the overlay at 100 or
 * more. onPostExecute reloads the fragment's bookmark map and redraws the surah list.
 */
package com.quadalix.iQuranCommon.Activities.Fragments;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.quadalix.iQuranCommon.Activities.BaseQuranActivity;
import com.quadalix.iQuranCommon.IO.Log;
import com.quadalix.iQuranCommon.QuranContext;
import com.quadalix.iQuranCommon.R;
import com.quadalix.iQuranCommon.data.FileManager;
import com.quadalix.iQuranCommon.data.QuranController;
import com.quadalix.iQuranCommon.data.adapters.IndexSurahNameAdapter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

class IndexFragment$ImportBookmarkTask extends AsyncTask<Void, Integer, Void> {
    final IndexFragment fragment;
    private Context context = null;

    public IndexFragment$ImportBookmarkTask(IndexFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        // The overlay shown here is hidden from onProgressUpdate once 100 is published.
        try {
            ((BaseQuranActivity) this.fragment.getSherlockActivity()).showProgress(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Chapters are numbered 1 to 114, and each may have a file named after its number, such as
        // 7.dat.
        for (int i = 1; i <= 114; i++) {
            try {
                File file = new File(FileManager.getBookmarksDir(QuranContext.getContext()), i + ".dat");
                if (file.exists()) {
                    Log.info("BOOKMARK", "Importing bookmarks from chapter: " + i);
                    FileInputStream stream = new FileInputStream(file);
                    InputStreamReader in = new InputStreamReader(stream);
                    BufferedReader reader = new BufferedReader(in);
                    String line;
                    // each line holds a verse number and optional encoded notes, separated by a comma
                    while ((line = reader.readLine()) != null) {
                        line = line.trim();
                        if (line.length() > 0) {
                            StringTokenizer tokenizer = new StringTokenizer(line, ",");
                            if (tokenizer != null && tokenizer.hasMoreTokens()) {
                                // A non-numeric first token throws here; the outer catch then
                                // skips the rest of that chapter's file, which is still deleted
                                // below. Verse numbers of zero or less are ignored.
                                Integer verse = new Integer(tokenizer.nextToken());
                                if (verse.intValue() > 0) {
                                    String notes = "";
                                    if (tokenizer.hasMoreTokens()) {
                                        // Only the second token is used, and Uri.decode undoes
                                        // percent-encoding, so encoded notes can hold characters
                                        // such as commas.
                                        notes = Uri.decode(tokenizer.nextToken());
                                    }
                                    // A bookmark already stored for this chapter and verse is left
                                    // as it is, so a repeated import creates no duplicates and
                                    // keeps the existing notes.
                                    if (QuranController.getInstance(QuranContext.getContext()).findBookmark(i, verse.intValue(), false) == null) {
                                        Log.info("BOOKMARK", "    imported bookmark: " + i + ":" + verse + ", Notes: " + notes);
                                        QuranController.getInstance(QuranContext.getContext()).getOrCreateBookmark(i, verse.intValue(), notes);
                                    }
                                }
                            }
                        }
                    }
                }
                // Example: after chapter 57 this publishes (int)(57 / 114.0 * 100) = 50, the only
                // point where the progress message is changed; chapter 114 publishes 100. This is
                // skipped for a chapter whose reading threw.
                publishProgress(new Integer[]{new Integer((int) (i / 114.0D * 100.0D))});
            } catch (Exception e) {
                e.printStackTrace();
                Log.error("DEBUG", "AlQuran: Excetion loading bookmarks: " + e.toString());
            }
            try {
                // Each chapter file is deleted whether or not its import succeeded.
                new File(FileManager.getBookmarksDir(QuranContext.getContext()), i + ".dat").delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // The whole bookmarks folder is removed last, taking anything left over with it.
            FileManager.deleteRecursively(FileManager.getBookmarksDir(QuranContext.getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A final 100 makes sure the overlay is hidden even if every chapter threw before
        // publishing.
        publishProgress(new Integer[]{new Integer(100)});
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        int value = 0;
        try {
            // If no value was published, value stays 0, which matches neither branch.
            value = progress[0];
        } catch (Exception e) {
        }
        // 100 can arrive twice, after chapter 114 and at the end; each time refreshQuranActivity
        // only hides the overlay.
        if (value >= 100) {
            IndexFragment.accessRefreshQuranActivity(fragment, true);
        } else if (value == 50) {
            try {
                ((BaseQuranActivity) this.fragment.getSherlockActivity()).setProgressMessage(R.string.importing_bookmarks);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        Log.debug("DEBUG", "iQuran: [onPostExecute] migration..");
        // The fragment's map is replaced so its bookmarks field holds the imported entries. The
        // adapter cast sits in a try because onDestroy may already have nulled surahList.
        this.fragment.bookmarks = QuranController.getInstance(QuranContext.getContext()).getAllBookmarks();
        try {
            ((IndexSurahNameAdapter) this.fragment.surahList.getAdapter()).notifyDataSetChanged();
        } catch (Exception e) {
        }
        // Here and in onCancelled the context reference is dropped once the task ends.
        this.context = null;
    }

    @Override
    protected void onCancelled() {
        this.context = null;
    }
}
