/*
 * Downloads one surah's audio archive for the screen's current reciter and surah, unpacks it on
 * external storage and reports back to IndexScreen. doInBackground runs downloadSurah, which
 * prepares the target folder and picks a mirror from pendingCount. It then streams the response
 * into a .tar.gz file while publishing percentages, and finally extracts and deletes that archive.
 * IndexScreen fields downloadStopped, noConnection and couldNotSave steer what happens after the
 * copy, and finishDownload is reached on both the normal and the exception path. onProgressUpdate
 * drives the screen's downloadDialog, onPostExecute dismisses it, and onCancelled removes the
 * partial archive when the task is cancelled.
 */
package com.quadalix.iQuranCommon;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.quadalix.iQuranCommon.Helpers.AudioHelper;
import com.quadalix.iQuranCommon.Helpers.ChapterHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Random;

class DownloadSurahTask extends AsyncTask
{

	private IndexScreen screen;
    /**
     * Set by onCancelled and checked at each chunk of the read loop, so a cancelled task stops
     * copying and releases the power lock.
     */
    private boolean        cancelled = false;
    /**
     * Kept as a field rather than a local so onCancelled can close it while downloadSurah is still
     * reading.
     */
    private InputStream inputStream = null; 

	DownloadSurahTask(IndexScreen sc)
    {
        screen = sc;
    }

	@Override
	protected Object doInBackground(
			Object... arg0) 
	{
		// downloadSurah always returns null, and onPostExecute ignores the result.
		return downloadSurah();
	}

	/**
	 * Every exception is caught inside, logged and turned into screen calls, so the task never
	 * ends with an uncaught exception from here.
	 */
	private Void downloadSurah()
    {
        File targetFile;

        try {
            File SDCardRoot = Environment.getExternalStorageDirectory();

            Log.d("iQuranAudio", "iQuran: Downloading Audio SDCard Path For Save: " + SDCardRoot.toString());

            // Example: for a reciter without v2 audio, currentReciter X and surah 2, the folder is
            // <storage>/iQuran/audio/X/2 and the archive below is
            // <storage>/iQuran/audio/X/2/2.tar.gz.
            if (ChapterHelper.audioV2Enabled && AudioHelper.hasAudioV2(screen.currentReciter))
                targetFile = new File(SDCardRoot.getPath() + "/iQuran/audio_v2/" + AudioHelper.getAudioV2Folder(screen.currentReciter, screen.currentSurah) + "/"
                        + screen.currentSurah);
            else
                targetFile = new File(SDCardRoot.getPath() + "/iQuran/audio/" + screen.currentReciter + "/"
                        + screen.currentSurah);

            File targetFileArchive = new File(targetFile.getPath()
                    + "/" + screen.currentSurah + ".tar.gz");

            // If mkdirs fails, a save failure is reported and the thrown IOException goes to the
            // outer catch, which still calls finishDownload.
            if (!targetFile.exists()) {
                Log.d("iQuranAudio", "iQuran: Directory does not exist, making! " + targetFile.getPath());
                if (!targetFile.mkdirs()) {
                    screen.reportSaveFailure();
                    throw new IOException("Directory could not be created");
                }
            } else
                Log.d("iQuranAudio", "AlQuran: Directory already exists: " + targetFile.getPath());


            Random randomGenerator = new Random();
            // pendingCount carries the list position chosen in MirrorSelectListener.
            int mirrorPreference = screen.pendingCount;
            Log.d("DEBUG", "Preferred Mirror: " + mirrorPreference);
            int randint;
            // 6 means no preferred mirror: pick one at random
            if (mirrorPreference == 6)
                randint = randomGenerator.nextInt(6);
            else
                randint = mirrorPreference;

            // Reset right after reading, so the next download picks a random mirror unless a
            // mirror is chosen again.
            screen.pendingCount = 6;

            // Index 0, and any value outside 1 to 5, keeps this default path; indices 1 to 5
            // replace it below. With no preference, nextInt(6) yields 0 to 5, one of six server
            // paths, each in a v2 or a non-v2 variant.
            String serverPath;
            if (ChapterHelper.audioV2Enabled && AudioHelper.hasAudioV2(screen.currentReciter))
                serverPath = screen.getResources().getString(R.string.w);
            else
                serverPath = screen.getResources().getString(R.string.q);

            if (randint == 1) {
                if (ChapterHelper.audioV2Enabled && AudioHelper.hasAudioV2(screen.currentReciter))
                    serverPath = screen.getResources().getString(R.string.t);
                else
                    serverPath = screen.getResources().getString(R.string.n);
            } else if (randint == 2) {
                if (ChapterHelper.audioV2Enabled && AudioHelper.hasAudioV2(screen.currentReciter))
                    serverPath = screen.getResources().getString(R.string.u);
                else
                    serverPath = screen.getResources().getString(R.string.o);
            } else if (randint == 3) {
                if (ChapterHelper.audioV2Enabled && AudioHelper.hasAudioV2(screen.currentReciter))
                    serverPath = screen.getResources().getString(R.string.x);
                else
                    serverPath = screen.getResources().getString(R.string.r);
            } else if (randint == 4) {
                if (ChapterHelper.audioV2Enabled && AudioHelper.hasAudioV2(screen.currentReciter))
                    serverPath = screen.getResources().getString(R.string.v);
                else
                    serverPath = screen.getResources().getString(R.string.p);
            } else if (randint == 5) {
                if (ChapterHelper.audioV2Enabled && AudioHelper.hasAudioV2(screen.currentReciter))
                    serverPath = screen.getResources().getString(R.string.y);
                else
                    serverPath = screen.getResources().getString(R.string.s);
            }

            Log.d("iQuranAudio", "iQuran (randint: " + randint + "): Using Mirror: " + serverPath);

            // The parts are joined as they are: no separator is added between the mirror base and
            // the reciter path.
            URL url = new URL(serverPath
                    + AudioHelper.getReciterPath(screen.currentReciter) + "/"
                    + ChapterHelper.getSurahFileName(screen.currentSurah)
                    + ".tar.gz");

            URLConnection conn = url.openConnection();
            conn.setUseCaches(false);
            // Only the connect timeout is set, at 4 seconds.
            conn.setConnectTimeout(4000);

            Log.d("iQuranAudio", "iQuran Connection Opened: " + url.toString());

            // Reading these headers opens the connection. If there is no content-type header,
            // startsWith below throws NullPointerException, which the outer catch handles as a
            // failed download.
            String contentType = conn.getContentType();
            int contentLength = conn.getContentLength();

            // && binds tighter than ||, so the download is rejected when the type is neither gzip
            // nor tar, or when the length is unknown (-1) or zero. For example,
            // "application/x-gzip" with length 0 is still rejected.
            if (!contentType.startsWith("application/x-gzip") && !contentType.startsWith("application/x-tar") || contentLength <= 0) {
                screen.reportConnectionFailure();
                throw new IOException("File is NOT binary: " + contentType + "  Length: " + contentLength);
            }

            // Passed to extractArchive to choose the archive format; the saved file is named
            // .tar.gz in both cases.
            boolean isTar = contentType.startsWith("application/x-tar");

            // Open the streams and download the response
            byte[] buffer = new byte[1024];

            int n, sofar = 0;
            // Starting at -1 makes the first chunk always publish, even when it rounds to 0%.
            int lastProgressPercentage = -1;

            FileOutputStream fos = new FileOutputStream(targetFileArchive);
            try {
                inputStream = conn.getInputStream();

                // inputStream is read again on each pass because onCancelled may close it and set
                // it to null from the UI thread.
                while ((inputStream != null) && (-1 != (n = inputStream.read(buffer)))) {
                    if (cancelled)
                    {
                        screen.stopPowerManagerLock();
                        break;
                    }
                    // downloadStopped is checked before the write, after it and after publishing,
                    // so a stop request ends the loop at the next check.
                    if (screen.downloadStopped) break;

                    sofar += n;
                    fos.write(buffer, 0, n);

                    if (screen.downloadStopped) break;
                    // Float math avoids the int overflow of sofar*100 on large files; 512000 of
                    // 2048000 bytes gives 25. Publishing only when the value changes limits
                    // updates to about 101 per download.
                    int percentage = Math.round(sofar * 100.0f / contentLength);
                    if (percentage != lastProgressPercentage) {
                        Integer[] vals = new Integer[1];
                        vals[0] = new Integer(percentage);

                        this.publishProgress(vals);
                        lastProgressPercentage = percentage;
                    }

                    if (screen.downloadStopped) break;
                }

            } finally {
                // Both streams are closed whether the loop ends, breaks or throws, and errors
                // while closing are ignored.
                Log.d("iQuranAudio", "iQuran Closing Streams");
                try {
                    fos.close();
                } catch (Exception ex) {
                }
                if (inputStream != null)
                    try {
                    inputStream.close();
                } catch (Exception ex) {
                }
            }

            Log.d("iQuranAudio", "AlQuran Checking Read: " + sofar + "  Actual Req: " + contentLength);
            // A short read counts as a connection failure unless the user stopped the download;
            // 1000000 of 1200000 bytes throws here. A noConnection flag set elsewhere forces the
            // same failure.
            if ((!screen.downloadStopped && (screen.noConnection || (sofar < contentLength)))) {
                screen.reportConnectionFailure();
                throw new IOException("Only read " + sofar + " bytes; Expected " + contentLength);
            }

            // Extraction runs only when nothing stopped or failed. Publishing 100 first makes
            // onProgressUpdate switch the dialog message.
            if (!screen.downloadStopped && !screen.noConnection && !screen.couldNotSave) {
                Integer[] vals = new Integer[1];
                vals[0] = new Integer(100);

                this.publishProgress(vals);

                Log.d("iQuranAudio", "iQuran: GOING TO UNZIP NOW");
                // An extraction failure counts as a save failure, so finishDownload does not mark
                // the surah downloaded.
                try {
                    ChapterHelper.extractArchive(targetFileArchive.getPath(),
                            targetFile,
                            isTar);

                    //Delete the archive file
                    targetFileArchive.delete();

                    System.gc();

                } catch (Exception ex) {
                    screen.stopPowerManagerLock();
                    screen.couldNotSave = true;
                    Log.e("iQuranAudio", "AlQuran: Exception Unzipping: " + ex.toString());
                }

                // After a v2 download, the same surah folder under the reciter's "_old" name is
                // removed, unless extraction failed. Errors there are ignored.
                if (ChapterHelper.audioV2Enabled && AudioHelper.hasAudioV2(screen.currentReciter) && !screen.couldNotSave) {
                    targetFile = new File(SDCardRoot.getPath() + "/iQuran/audio/" + screen.currentReciter
                            + "_old" + "/" + screen.currentSurah);

                    try {
                        if (targetFile.exists()) {
                            Log.d("iQuran Audio", "Old directory exists, deleting! " + targetFile.getPath());
                            screen.deleteRecursive(targetFile);
                        }
                    } catch (Exception ex) {
                    }
                }

            }

            Log.d("iQuranAudio", "AlQuran Deleting Destination");
            // After a user stop, only the partial archive is removed, while the folder created
            // earlier stays.
            if (screen.downloadStopped && targetFileArchive.exists())
                targetFileArchive.delete();

            // finishDownload is called here on the worker thread, not on the UI thread.
            screen.finishDownload();
        }
        catch (Exception ex1)
        {
            // Any failure, including the IOExceptions thrown above, releases the lock, calls
            // finishDownload and clears downloadAll.
            ex1.printStackTrace();
            Log.e("iQuranAudio","iQuran: EXCEPTION DOWNLOADING: "+ex1.toString());
            screen.stopPowerManagerLock();
            screen.finishDownload();
            screen.downloadAll = false;
        }

        return null;
    }

    @Override
    protected void onCancelled() {
        // Runs on the UI thread after cancel(true). The flag ends the read loop at its next chunk,
        // and closing the stream can make a pending read fail.
        cancelled = true;

        try {
            // inputStream is still null if the connection was never opened; the resulting
            // exception is ignored.
            inputStream.close();
            inputStream = null;
        } catch (Exception ex) {
        }
        try {
            File SDCardRoot = Environment.getExternalStorageDirectory();

            File targetFile;

            // Rebuilds the archive path the same way downloadSurah does, from the screen's current
            // reciter and surah. These must be unchanged since the download began for the right
            // file to be deleted.
            if (ChapterHelper.audioV2Enabled && AudioHelper.hasAudioV2(screen.currentReciter))
                targetFile = new File(SDCardRoot.getPath() + "/iQuran/audio_v2/" + AudioHelper.getAudioV2Folder(screen.currentReciter, screen.currentSurah) + "/"
                        + screen.currentSurah);
            else
                targetFile = new File(SDCardRoot.getPath() + "/iQuran/audio/" + screen.currentReciter + "/"
                        + screen.currentSurah);

            File targetFileArchive = new File(targetFile.getPath()
                    + "/" + screen.currentSurah + ".tar.gz");
            if (targetFileArchive.exists())
                targetFileArchive.delete();
        } catch (Exception ex) {
        }
        Log.e("iQuranAudio","iQuran: [onCancelled].." );
        // Repeats the failure cleanup and also dismisses the dialog, because AsyncTask does not
        // call onPostExecute for a cancelled task.
        screen.stopPowerManagerLock();
        screen.finishDownload();
        screen.downloadAll = false;
        screen.dismissDownloadDialog();
    }

	@Override
	protected void onPostExecute(
			Object result
			) 
	{
		Log.d("iQuranAudio","iQuran: [onPostExecute].." );
		screen.dismissDownloadDialog();
	}
	
	@Override
	protected void onProgressUpdate(Object... values) 
	{
		// publishProgress received an Integer[], which is passed through as the varargs array
		// itself, so this cast reads the single percentage.
		Integer pValue = (Integer) ((Integer[]) values)[0];
		
		// At 100 the bar is pinned at full and the message becomes the R.string.bX text. Below
		// 100, only the bar moves.
		if (pValue >= 100)
		{
			screen.downloadDialog.setProgress(100);
			screen.downloadDialog.setMessage(screen.getResources().getString(R.string.bX));
		}
		else 
			screen.downloadDialog.setProgress(pValue);
	}
}
