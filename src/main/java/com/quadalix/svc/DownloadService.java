/*
 * Downloads a surah's audio archive for a reciter through the base RTDownloadService, then unpacks
 * it and reports its stages by broadcast. createNewTask makes a SurahAudioDownload, and the other
 * overrides cast the task to that type and forward to typed protected methods. Those methods
 * supply notification text and icons, the target file, response checks and postprocessing.
 * targetFile creates the surah directory and names the archive inside it, and verifyResponseType
 * accepts tar or gzip content and records which. postprocessDownload extracts into that same
 * directory before announcing that postprocessing is complete.
 */
package com.quadalix.svc;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.IBinder;

import com.quadalix.iQuranCommon.Helpers.AudioHelper;
import com.quadalix.iQuranCommon.Helpers.ChapterHelper;
import com.quadalix.iQuranCommon.IO.Log;
import com.quadalix.iQuranCommon.QuranContext;
import com.quadalix.iQuranCommon.R$drawable;
import com.quadalix.iQuranCommon.R$string;
import com.quadalix.iQuranCommon.data.FileManager;

import eu.branebex.labs.android.robotools.services.download.RTDownloadService;
import eu.branebex.labs.android.robotools.services.download.RTDownloadTask;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpResponse;

public class DownloadService extends RTDownloadService {

	/**
	 * There is one binder per service instance, and every bind gets this same object, which holds
	 * the service.
	 */
	private final IBinder binder = new DownloadService$LocalBinder(this);

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * Children are removed before their directory, since File.delete removes only empty
	 * directories; a failed delete is logged and the walk goes on.
	 */
	private void deleteRecursively(File path) {
		if (path.isDirectory()) {
			for (File child : path.listFiles()) {
				deleteRecursively(child);
			}
		}

		if (!path.delete()) {
			Log.error("iQuran", "Could not delete path: " + path);
		}
	}

	/**
	 * Called from createNewTask; passes this service and the reciter id to the new task.
	 */
	protected SurahAudioDownload createDownloadTask(String reciterId) {
		return new SurahAudioDownload(this, reciterId);
	}

	/**
	 * Supplies no large icon bitmap.
	 */
	protected Bitmap largeIconBitmap(SurahAudioDownload task) {
		return null;
	}

	protected int preIcsIconResource(SurahAudioDownload task) {
		return R$drawable.downloading_audio_grey;
	}

	protected int icsIconResource(SurahAudioDownload task) {
		return R$drawable.downloading_audio;
	}

	protected String cancelActionText(SurahAudioDownload task) {
		return getString(R$string.cancel);
	}

	protected String cancelAllActionText(SurahAudioDownload task) {
		return getString(R$string.cancel_all);
	}

	protected String postprocessingMessage(SurahAudioDownload task) {
		return getString(R$string.unpackingmeta);
	}

	protected String cancellingMessage(SurahAudioDownload task) {
		return getString(R$string.cancelling);
	}

	/**
	 * The same drawable serves both the single cancel action and the cancel-all action.
	 */
	protected int cancelIconResource(SurahAudioDownload task) {
		return R$drawable.ic_download_cancel;
	}

	protected int cancelAllIconResource(SurahAudioDownload task) {
		return R$drawable.ic_download_cancel;
	}

	/**
	 * Runs after a finished download. It unpacks the archive in place, deletes it, removes the
	 * old-format copy, bumps the counter, then broadcasts postProcessCompletedAction. An archive
	 * that cannot be unpacked fails the task instead.
	 */
	protected void postprocessDownload(SurahAudioDownload task) {

		try {
			// Extracts into the archive's own directory, as chosen by targetFile, passing the tar
			// flag that verifyResponseType recorded.
			ChapterHelper.extractArchive(task.getTargetFile().getAbsolutePath(), task.getTargetFile().getParentFile(),
					task.isTarArchive());

			// The archive is deleted only when extraction does not throw. On failure the task
			// fails, and the remaining steps do not run.
			task.getTargetFile().delete();

			System.gc();

		} catch (Exception e) {
			Log.error("DEBUG", "AlQuran: Exception Unzipping: " + e.toString());
			throw new RuntimeException(e);
		}

		// Remove the old copy of this surah once the new audio version is in place
		if (ChapterHelper.useAudioV2 && AudioHelper.hasAudioV2(task.getReciter())) {
			// Example: reciter "abc" and surah 2 give <audio directory>/abc_old/2. An exception
			// while removing it is swallowed and does not fail the download.
			File dirToDelete = new File(FileManager.getAudioDirectory(this),
					task.getReciter() + "_old/" + task.getSurah());

			try {
				if (dirToDelete.exists()) {
					deleteRecursively(dirToDelete);
				}
			} catch (Exception ex) {

			}
		}

		try {
			SharedPreferences p = QuranContext.getAppContext().getSharedPreferences(ChapterHelper.getPreferencesName(), MODE_PRIVATE);
			SharedPreferences.Editor edtr = p.edit();

			// The counter starts at 0 when absent and grows by one per postprocessed download;
			// commit writes synchronously, and a failure is only logged.
			int dnCounter = p.getInt("LastDownloadCount", 0);

			edtr.putInt("LastDownloadCount", dnCounter + 1);
			edtr.commit();
		} catch (Exception ex) {
			Log.error("DEBUG", "CANNOT STORE DOWNLOAD COUNTER: " + ex.toString());
			ex.printStackTrace();
		}

		// Sent only after extraction succeeded, carrying surah and reciter but no sizes.
		Intent intent = new Intent(DownloadService$Broadcasts.postProcessCompletedAction);
		intent.putExtra(DownloadService$BroadcastExtras.surahExtra, task.getSurah());
		intent.putExtra(DownloadService$BroadcastExtras.reciterExtra, task.getReciter());

		sendBroadcast(intent);

	}

	@Override
	protected RTDownloadTask createNewTask(String reciterId) {
		return createDownloadTask(reciterId);
	}

	@Override
	protected void onDownloadStarted(RTDownloadTask task) {
		// This cast and those below assume the task was made by createNewTask; a task of any other
		// type throws ClassCastException.
		broadcastStarted((SurahAudioDownload) task);
	}

	@Override
	protected void onDownloadCompleted(RTDownloadTask task) {
		broadcastCompleted((SurahAudioDownload) task);
	}

	@Override
	protected void onDownloadProgressUpdate(RTDownloadTask task) {
		broadcastProgress((SurahAudioDownload) task);
	}

	@Override
	protected void onDownloadFailed(RTDownloadTask task, Throwable error) {
		broadcastFailed((SurahAudioDownload) task, error);
	}

	@Override
	protected void onDownloadCancelled(RTDownloadTask task) {
		broadcastCancelled((SurahAudioDownload) task);
	}

	@Override
	protected String getDownloadNotificationFooter(RTDownloadTask task) {
		return notificationFooter((SurahAudioDownload) task);
	}

	@Override
	protected String getDownloadNotificationTitle(RTDownloadTask task) {
		return notificationTitle((SurahAudioDownload) task);
	}

	@Override
	protected Bitmap getLargeIconIcsBitmap(RTDownloadTask task) {
		return largeIconBitmap((SurahAudioDownload) task);
	}

	@Override
	protected int getNotificationIconIcsResource(RTDownloadTask task) {
		return icsIconResource((SurahAudioDownload) task);
	}

	@Override
	protected int getNotificationIconPreIcsResource(RTDownloadTask task) {
		return preIcsIconResource((SurahAudioDownload) task);
	}

	@Override
	protected String getNotificationCancelActionText(RTDownloadTask task) {
		return cancelActionText((SurahAudioDownload) task);
	}

	@Override
	protected String getNotificationCancelAllActionText(RTDownloadTask task) {
		return cancelAllActionText((SurahAudioDownload) task);
	}

	@Override
	protected int getNotificationCancelIconResource(RTDownloadTask task) {
		return cancelIconResource((SurahAudioDownload) task);
	}

	@Override
	protected int getNotificationCancelAllIconResource(RTDownloadTask task) {
		return cancelAllIconResource((SurahAudioDownload) task);
	}

	@Override
	protected File getLocationOnDevice(RTDownloadTask task) {
		return targetFile((SurahAudioDownload) task);
	}

	@Override
	protected void verifyStream(RTDownloadTask task, HttpResponse response) throws IOException {
		verifyResponseType((SurahAudioDownload) task, response);
	}

	@Override
	protected String getDownloadPostprocessingMessage(RTDownloadTask task) {
		return postprocessingMessage((SurahAudioDownload) task);
	}

	@Override
	protected void performDownloadPostprocess(RTDownloadTask task) {
		postprocessDownload((SurahAudioDownload) task);
	}

	@Override
	protected String getDownloadBeingCancelledMessage(RTDownloadTask task) {
		return cancellingMessage((SurahAudioDownload) task);
	}

	protected void broadcastStarted(SurahAudioDownload task) {
		// A null task sends no broadcast, here and in broadcastCompleted and broadcastProgress.
		if (task != null) {
			Intent intent = new Intent(DownloadService$Broadcasts.downloadStartedAction);
			intent.putExtra(DownloadService$BroadcastExtras.surahExtra, task.getSurah());
			intent.putExtra(DownloadService$BroadcastExtras.reciterExtra, task.getReciter());
			sendBroadcast(intent);
		}
	}

	protected void broadcastCompleted(SurahAudioDownload task) {
		Log.info("iQuran", "DOWNLOAD COMPLETED");
		if (task != null) {
			Intent intent = new Intent(DownloadService$Broadcasts.downloadCompletedAction);
			intent.putExtra(DownloadService$BroadcastExtras.surahExtra, task.getSurah());
			intent.putExtra(DownloadService$BroadcastExtras.reciterExtra, task.getReciter());
			sendBroadcast(intent);
		}
	}

	protected void broadcastProgress(SurahAudioDownload task) {
		if (task != null) {
			Intent intent = new Intent(DownloadService$Broadcasts.downloadProgressAction);
			intent.putExtra(DownloadService$BroadcastExtras.surahExtra, task.getSurah());
			intent.putExtra(DownloadService$BroadcastExtras.reciterExtra, task.getReciter());
			// Both values are read at broadcast time, so each progress broadcast carries a
			// snapshot of the running task.
			intent.putExtra(DownloadService$BroadcastExtras.totalSizeExtra, task.getContentLength());
			intent.putExtra(DownloadService$BroadcastExtras.bytesDownloadedExtra, task.getBytesRead());
			sendBroadcast(intent);
		}
	}

	/**
	 * The error broadcast carries only the error message, with no surah or reciter extras.
	 */
	protected void broadcastFailed(SurahAudioDownload task, Throwable error) {
		Log.error(DownloadService.class.getSimpleName(), error.getMessage());
		Intent intent = new Intent(DownloadService$Broadcasts.downloadErrorAction);
		intent.putExtra(DownloadService$BroadcastExtras.errorExtra, error.getMessage());
		sendBroadcast(intent);
	}

	protected void broadcastCancelled(SurahAudioDownload task) {
		Intent intent = new Intent(DownloadService$Broadcasts.downloadCancelledAction);
		intent.putExtra(DownloadService$BroadcastExtras.surahExtra, task.getSurah());
		intent.putExtra(DownloadService$BroadcastExtras.reciterExtra, task.getReciter());
		sendBroadcast(intent);
	}

	protected File targetFile(SurahAudioDownload task) {
		File target;

		// The V2 layout nests the surah under a per-reciter folder from AudioHelper inside the V2
		// directory; otherwise the path is <audio directory>/<reciter>/<surah>.
		if (ChapterHelper.useAudioV2 && AudioHelper.hasAudioV2(task.getReciter())) {
			target = new File(FileManager.getAudioV2Directory(this), AudioHelper.getAudioV2Folder(
					task.getReciter(), task.getSurah(), this) + "/" + task.getSurah());
		} else {
			target = new File(FileManager.getAudioDirectory(this), task.getReciter()
					+ "/" + task.getSurah());
		}

		// Example: reciter "abc" and surah 2 without V2 give <audio directory>/abc/2/2.tar.gz; the
		// name ends in .tar.gz even for plain tar content.
		File t = new File(target.getPath() + "/" + task.getSurah() + ".tar.gz");

		if (!target.exists()) {
			// A missing directory is created with its parents; if that fails, a RuntimeException
			// with the nodirectory message is thrown instead of a file being returned.
			if (!target.mkdirs()) {
				throw new RuntimeException(getResources()
						.getString(R$string.nodirectory));
			}
		}

		return t;
	}

	protected String notificationTitle(SurahAudioDownload task) {
		return getString(R$string.downloading_audio_ns_title,
				task.getDownloadName());
	}

	protected String notificationFooter(SurahAudioDownload task) {
		// Sizes are shown in whole kilobytes by integer division: 5000 bytes read shows 4, a
		// length of 10240 shows 10, and an unknown length of 0 or less shows "-".
		return getString(
				R$string.downloading_audio_ns_info,
				task.getBytesRead() / 1024,
				task.getContentLength() <= 0 ? "-" : (task.getContentLength() / 1024));
	}

	/**
	 * Accepts only tar or non-empty gzip content and records whether the archive is a plain tar.
	 */
	protected void verifyResponseType(SurahAudioDownload task, HttpResponse response)
			throws IOException {
		// Example: x-tar with length 0 passes and sets the tar flag to true; x-gzip with 1024
		// bytes passes and sets it to false; x-gzip with length -1, or text/html, throws.
		if (task.getContentType().startsWith("application/x-gzip") ||
				task.getContentType().startsWith("application/x-tar")) {
			if (!(task.getContentType().startsWith("application/x-gzip") && task.getContentLength() <= 0)) {
				// Cleared before the tar check, so only an x-tar type leaves it true.
				task.setTarArchive(false);

				if (task.getContentType().startsWith("application/x-tar"))
					task.setTarArchive(true);

				return;
			}
		}

		throw new IOException("File is NOT the right type: "
				+ task.getDownloadUrl() + "\nFound: " + task.getContentType()
				+ " Lenght: " + task.getContentLength());
	}

}
