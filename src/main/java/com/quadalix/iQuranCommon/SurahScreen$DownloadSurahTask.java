/*
 * Downloads one chapter archive, either audio or translation, on a background thread from one of
 * six mirrors picked at random, and saves it under external storage. Progress is published as a
 * whole percentage to SurahScreen.progressDialog, and on completion the archive is extracted
 * beside itself and deleted. The transfer stops early when SurahScreen.stopRequested is set or the
 * task is cancelled; onCancelled rebuilds the same archive path to delete the partial file. Every
 * failure inside downloadSurah ends in showDownloadError, and onPostExecute or onCancelled then
 * hides the progress dialog.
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

class SurahScreen$DownloadSurahTask extends AsyncTask {
  /**
   * Set by onCancelled; the read loop checks it after each chunk and reports the stop through
   * onDownloadStopped.
   */
  private boolean cancelled = false;
  private InputStream inputStream = null;
  private SurahScreen surahScreen;

  SurahScreen$DownloadSurahTask(SurahScreen surahScreen)
  {
    
	  this.surahScreen = surahScreen;
  }

  /**
   * Always returns null. Results are reported through SurahScreen callbacks, and any exception
   * thrown inside the try falls through to showDownloadError, so a failed mkdirs reports both the
   * directory error and the download error.
   */
  private Void downloadSurah()
  {
    int totalRead = 0;
    File file;

    Log.d("iQuran", "Download Surah Task, is downloading translation: " + this.surahScreen.downloadingTranslation);

    try{

    File locDirs = Environment.getExternalStorageDirectory();
    // Target directory: translations go to <storage>/iQuran/trans, audio from a v2 reciter (when
    // v2 is on) to <storage>/iQuran/audio_v2/<v2 dir>/<chapter>, and other audio to
    // <storage>/iQuran/audio/<reciter>/<chapter>.
    if (this.surahScreen.downloadingTranslation)
      file = new File(new StringBuilder(String.valueOf(locDirs.getPath())).append("/iQuran/trans").toString());
    else if (ChapterHelper.useAudioV2 && AudioHelper.isV2Reciter(this.surahScreen.reciter)) {
      file = new File(new StringBuilder(String.valueOf(locDirs.getPath())).append("/iQuran/audio_v2/").append(AudioHelper.getV2Directory(this.surahScreen.reciter, this.surahScreen.downloadChapter)).append("/").append(this.surahScreen.downloadChapter).toString());
    } else
      file = new File(new StringBuilder(String.valueOf(locDirs.getPath())).append("/iQuran/audio/").append(this.surahScreen.reciter).append("/").append(this.surahScreen.downloadChapter).toString());
    // The archive is always saved as <chapter>.tar.gz inside that directory, e.g. downloadChapter
    // 2 gives .../2/2.tar.gz, whatever type the server reports.
    String locFileName = file.getPath() + "/" + this.surahScreen.downloadChapter + ".tar.gz";
    File chapterFile = new File(locFileName);
    if (!file.exists()) {
      Log.d("iQuran", "AlQuran: Directory does not exist, making! " + file.getPath());
      boolean success = file.mkdirs();
      if (!success) {
    	  surahScreen.showDirectoryError();
    	  throw new IOException(surahScreen.getResources().getString(R.string.directory_create_error));
      }
    } else {
      Log.d("iQuran", "AlQuran: Directory already exists: " + file.getPath());
    }

    // nextInt(6) yields 0 to 5; values 1 to 5 pick the matching mirror resource below, and 0 keeps
    // the mirror_0 default. Each pick uses the same translation, v2 or audio family as the
    // directory choice.
    int randomInt = new Random().nextInt(6);
    String mirrorURL = "";
    if (this.surahScreen.downloadingTranslation)
      mirrorURL = this.surahScreen.getResources().getString(R.string.translation_mirror_0);
    else if (ChapterHelper.useAudioV2 && AudioHelper.isV2Reciter(this.surahScreen.reciter))
      mirrorURL = this.surahScreen.getResources().getString(R.string.audio_v2_mirror_0);
    else {
      mirrorURL = this.surahScreen.getResources().getString(R.string.audio_mirror_0);
    }
    if (randomInt == 1) {
      if (this.surahScreen.downloadingTranslation)
        mirrorURL = this.surahScreen.getResources().getString(R.string.translation_mirror_1);
      else if (ChapterHelper.useAudioV2 && AudioHelper.isV2Reciter(this.surahScreen.reciter))
        mirrorURL = this.surahScreen.getResources().getString(R.string.audio_v2_mirror_1);
      else {
        mirrorURL = this.surahScreen.getResources().getString(R.string.audio_mirror_1);
      }
    } else if (randomInt == 2) {
      if (this.surahScreen.downloadingTranslation)
        mirrorURL = this.surahScreen.getResources().getString(R.string.translation_mirror_2);
      else if (ChapterHelper.useAudioV2 && AudioHelper.isV2Reciter(this.surahScreen.reciter))
        mirrorURL = this.surahScreen.getResources().getString(R.string.audio_v2_mirror_2);
      else {
        mirrorURL = this.surahScreen.getResources().getString(R.string.audio_mirror_2);
      }
    } else if (randomInt == 3) {
      if (this.surahScreen.downloadingTranslation)
        mirrorURL = this.surahScreen.getResources().getString(R.string.translation_mirror_3);
      else if (ChapterHelper.useAudioV2 && AudioHelper.isV2Reciter(this.surahScreen.reciter))
        mirrorURL = this.surahScreen.getResources().getString(R.string.audio_v2_mirror_3);
      else {
        mirrorURL = this.surahScreen.getResources().getString(R.string.audio_mirror_3);
      }
    } else if (randomInt == 4) {
      if (this.surahScreen.downloadingTranslation)
        mirrorURL = this.surahScreen.getResources().getString(R.string.translation_mirror_4);
      else if (ChapterHelper.useAudioV2 && AudioHelper.isV2Reciter(this.surahScreen.reciter))
        mirrorURL = this.surahScreen.getResources().getString(R.string.audio_v2_mirror_4);
      else {
        mirrorURL = this.surahScreen.getResources().getString(R.string.audio_mirror_4);
      }

    }
    else if (randomInt == 5) {
      if (this.surahScreen.downloadingTranslation)
        mirrorURL = this.surahScreen.getResources().getString(R.string.translation_mirror_5);
      else if (ChapterHelper.useAudioV2 && AudioHelper.isV2Reciter(this.surahScreen.reciter))
        mirrorURL = this.surahScreen.getResources().getString(R.string.audio_v2_mirror_5);
      else {
        mirrorURL = this.surahScreen.getResources().getString(R.string.audio_mirror_5);
      }
    }
    Log.d("iQuran", "AlQuran (randint: " + randomInt + "): Using Mirror: " + mirrorURL);

    URL theFile = null;
    // Translation URL is mirror + chapter + .tar.gz; audio URL is mirror + the reciter's remote
    // path + / + the chapter file name + .tar.gz.
    if (this.surahScreen.downloadingTranslation)
      theFile = new URL(mirrorURL + this.surahScreen.downloadChapter + ".tar.gz");
    else
      theFile = new URL(mirrorURL + AudioHelper.getRemotePath(this.surahScreen.reciter) + "/" + ChapterHelper.getChapterFileName(this.surahScreen.downloadChapter) + ".tar.gz");
    URLConnection conn = theFile.openConnection();
    conn.setUseCaches(false);
    // Connecting may take at most 4000 ms before openConnection's later calls throw.
    conn.setConnectTimeout(4000);
    Log.d("iQuran", "Connection Opened");

    String filetype = conn.getContentType();
    int fileLength = conn.getContentLength();

    // Only gzip or tar content with a known positive length is saved; an unknown length (-1) or
    // any other type is reported as an error, and a missing content type makes startsWith throw,
    // which also ends in showDownloadError.
    if ((filetype.startsWith("application/x-gzip") || (filetype.startsWith("application/x-tar"))) && (fileLength > 0)) {
      // Records whether the server reported a plain tar type; the flag is passed on to
      // extractArchive.
      boolean useTar = filetype.startsWith("application/x-tar");

      FileOutputStream outputStream = new FileOutputStream(chapterFile);
      InputStream inputStream = conn.getInputStream();

      int readByte = -1;
      byte[] buf = new byte[1024];
      int lastPub = -1;
      // Reads 1 KB chunks until end of stream, cancellation or a stop request; stopRequested is
      // checked before the write, after it and after publishing, so a stop takes effect within one
      // chunk.
      while (inputStream != null) {
        readByte = inputStream.read(buf);
        if (readByte == -1) {
          //EOF
          break;
        } else if (this.cancelled) {
          this.surahScreen.onDownloadStopped();
          break;
        }
        else if (this.surahScreen.stopRequested)
          break;
        totalRead += readByte;
        outputStream.write(buf, 0, readByte);

        if (this.surahScreen.stopRequested)
          break;
        // Float arithmetic keeps totalRead * 100 from overflowing int; e.g. 512000 of 1024000
        // bytes gives 50.
        this.surahScreen.downloadProgress = Math.round(totalRead * 100.0F / fileLength);
        // Publishing only when the percentage changes limits UI updates to about one per percent
        // instead of one per chunk.
        if (this.surahScreen.downloadProgress != lastPub) {
          publishProgress(new Integer[] { new Integer(this.surahScreen.downloadProgress) });
          lastPub = this.surahScreen.downloadProgress;
        }

        if (this.surahScreen.stopRequested)
          break;
      }
      Log.d("iQuran", "AlQuran Closing Streams");
      outputStream.close();
      inputStream.close();
      Log.d("DEBUG", "AlQuran Checking Read: " + totalRead + "  Actual Req: " + fileLength);
      // A short read or the screen's readFailed flag is an error unless the user asked to stop.
      if ((!this.surahScreen.stopRequested) && ((this.surahScreen.readFailed) || (totalRead < fileLength))) {
    	  surahScreen.showDownloadError();
        throw new IOException("Only read " + totalRead + " bytes; Expected " + fileLength);
      }
      else if ((!this.surahScreen.stopRequested) && (!this.surahScreen.readFailed) && (!this.surahScreen.skipUnzip)) {
        this.surahScreen.downloadProgress = 100;
        try{
          outputStream.close();
        }catch (Exception ex) { }
        try{
          if (inputStream != null)
            inputStream.close();
        }catch (Exception ex) { }
        Log.d("iQuran", "AlQuran: GOING TO UNZIP NOW");
        try{
          // Extraction errors abort the task. The archive is deleted only when extraction succeeds.
          ChapterHelper.extractArchive(chapterFile.getPath(), file, useTar);
          chapterFile.delete();
          System.gc();
        } catch (Exception ex) {
          throw ex;
        }
        // After a v2 download, the old-format copy at
        // <storage>/iQuran/audio/<reciter>_old/<chapter> is removed if present; failures there are
        // ignored.
        if ((ChapterHelper.useAudioV2) && (AudioHelper.isV2Reciter(this.surahScreen.reciter))) {
          File oldDir = new File(new StringBuilder(String.valueOf(locDirs.getPath())).append("/iQuran/audio/").append(this.surahScreen.reciter).append("_old/").append(this.surahScreen.downloadChapter).toString());
          try {
            if (oldDir.exists()) {
              Log.d("iQuran Audio", "Old directory exists, deleting! " + oldDir.getPath());
              this.surahScreen.deleteRecursively(oldDir);
            }
          } catch (Exception e) {
          }
        }
      }

      // A stopped download leaves a partial archive, which is removed here.
      if ((this.surahScreen.stopRequested) && (chapterFile.exists())) {
        chapterFile.delete();
      }
    } else {
    	surahScreen.showDownloadError();
      throw new IOException("File is NOT binary: " + theFile.toString());
    }
    return((Void)null);
    }catch(Exception ex) {}

  	// Reached only after an exception, since the successful path has already returned.
  	surahScreen.showDownloadError();

    return((Void)null);

  }

  /**
   * Sets the flag the read loop checks, then rebuilds the same archive path as downloadSurah (the
   * two must change together) to delete any partial file, before notifying the screen and hiding
   * the dialog.
   */
  @Override		
  protected void onCancelled() {
    this.cancelled = true;
    try{
      this.inputStream.close();
      this.inputStream = null;
      } catch (Exception ex) { }
    try{
    File locDirs = Environment.getExternalStorageDirectory();
    File file;
    if (this.surahScreen.downloadingTranslation)
      file = new File(new StringBuilder(String.valueOf(locDirs.getPath())).append("/iQuran/trans").toString());
    else if (ChapterHelper.useAudioV2 && AudioHelper.isV2Reciter(this.surahScreen.reciter)) {
      file = new File(new StringBuilder(String.valueOf(locDirs.getPath())).append("/iQuran/audio_v2/").append(AudioHelper.getV2Directory(this.surahScreen.reciter, this.surahScreen.downloadChapter)).append("/").append(this.surahScreen.downloadChapter).toString());
    } else {
      file = new File(new StringBuilder(String.valueOf(locDirs.getPath())).append("/iQuran/audio/").append(this.surahScreen.reciter).append("/").append(this.surahScreen.downloadChapter).toString());
    }
    String locFileName = file.getPath() + "/" + this.surahScreen.downloadChapter + ".tar.gz";
    File chapterFile = new File(locFileName);
    if (chapterFile.exists()) {
      chapterFile.delete();
    }
    }catch(Exception ex) {}
    this.surahScreen.onDownloadStopped();
    this.surahScreen.hideProgressDialog();

  }

  /**
   * Runs after downloadSurah returns, on success or after a reported failure.
   */
  protected void onPostExecute(Object result) {
    Log.d("iQuran", "iQuran: [onPostExecute].."); 	
    this.surahScreen.hideProgressDialog();
  }

  /**
   * Values of 100 or more show 100 and the completion message; more bytes than the announced
   * length, e.g. 1100 of 1000, would give 110 and is clamped the same way.
   */
  protected void onProgressUpdate(Object[] progress)
  {
    int proNum = ((Integer[])progress)[0].intValue();

    if (proNum >= 100) {
      this.surahScreen.progressDialog.setProgress(100);
      this.surahScreen.progressDialog.setMessage(this.surahScreen.getResources().getString(R.string.download_complete_message));
    } else {
      this.surahScreen.progressDialog.setProgress(proNum);
		  
    }
  }

	/**
	 * The task's parameters are ignored; all inputs come from SurahScreen fields.
	 */
	@Override
	protected Object doInBackground(Object... params) {
		return downloadSurah();
	}
}
