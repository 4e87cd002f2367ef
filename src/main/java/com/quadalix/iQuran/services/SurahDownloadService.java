/*
 * Runs surah audio downloads on top of a generic download service. Tasks are built from a
 * "surah,reciter" key, each lifecycle hook broadcasts an intent named in DownloadActions with the
 * surah and reciter numbers, and notification texts and icons come from app resources. A response
 * is accepted only for tar content or for gzip content with a known size, and that type decides
 * whether unpacking is needed later. After the download, the archive is unpacked beside itself and
 * deleted, a stale old-format folder is removed for gapped reciters, and a stored download counter
 * is increased. Clients in the same process bind through LocalBinder to reach the service
 * directly.
 */
package com.quadalix.iQuran.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.quadalix.iQuran.R;
import com.quadalix.iQuran.bookmarks.StorageManager;
import com.quadalix.iQuran.iQuran;
import com.quadalix.iQuran.logging.Logger;
import com.quadalix.iQuran.util.AudioFiles;
import com.quadalix.iQuran.util.QuranUtils;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpResponse;

public class SurahDownloadService extends BaseDownloadService<SurahDownloadTask> {

    /**
     * Each action name is the canonical class name joined directly to a suffix, with no separator,
     * so receivers must register with these exact constants.
     */
    public static final class DownloadActions {
        public static final String ACTION_STARTED = SurahDownloadService.class.getCanonicalName() + "DownloadStarted";
        public static final String ACTION_COMPLETED = SurahDownloadService.class.getCanonicalName() + "downloadCompleted";
        public static final String ACTION_POST_PROCESS_COMPLETED = SurahDownloadService.class.getCanonicalName() + "downloadPostProcessCompleted";
        public static final String ACTION_CANCELLED = SurahDownloadService.class.getCanonicalName() + "downloadCancelled";
        public static final String ACTION_PROGRESS_UPDATE = SurahDownloadService.class.getCanonicalName() + "downloadProgressUpdate";
        public static final String ACTION_ERROR = SurahDownloadService.class.getCanonicalName() + "downloadError";
    }

    /**
     * One binder instance is created per service and is returned for every bind.
     */
    private final IBinder binder = new LocalBinder();

    /**
     * Lets a bound client in the same process call the service object itself.
     */
    public class LocalBinder extends Binder {

        public SurahDownloadService getService() {
            return SurahDownloadService.this;
        }
    }

    /**
     * Must equal the id used in createDownloadChannel so that notifications and the created
     * channel match.
     */
    @Override
    protected String getChannelId() {
        return "download_channel";
    }

    @Override
    protected SurahDownloadTask createTask(String key) {
        return new SurahDownloadTask(this, key);
    }

    /**
     * Sizes are sent in bytes, and a null task sends nothing.
     */
    @Override
    protected void onProgress(SurahDownloadTask task) {
        if (task != null) {
            sendBroadcast(new Intent(DownloadActions.ACTION_PROGRESS_UPDATE)
                    .putExtra("surah", task.getSurah())
                    .putExtra("reciter", task.getReciter())
                    .putExtra("totalSize", task.getTotalSize())
                    .putExtra("bytesDownloaded", task.getBytesDownloaded()));
        }
    }

    @Override
    protected void onStarted(SurahDownloadTask task) {
        if (task != null) {
            sendBroadcast(new Intent(DownloadActions.ACTION_STARTED)
                    .putExtra("surah", task.getSurah())
                    .putExtra("reciter", task.getReciter()));
        }
    }

    /**
     * The error intent carries only the message, not the surah or reciter, so receivers cannot
     * tell from it which download failed.
     */
    @Override
    protected void onError(SurahDownloadTask task, Throwable error) {
        Logger.error(SurahDownloadService.class.getSimpleName(), error.getMessage());
        sendBroadcast(new Intent(DownloadActions.ACTION_ERROR)
                .putExtra("error", error.getMessage()));
    }

    /**
     * Throws unless the content type is tar, or gzip with a positive total size. For example, gzip
     * with totalSize 0 throws, gzip with 500000 is accepted with unpackRequired false, and tar of
     * any size is accepted with unpackRequired true. The flag is reset to false first so that an
     * earlier value on the same task does not carry over.
     */
    @Override
    protected void validateResponse(SurahDownloadTask task, HttpResponse response) throws IOException {
        if (!((task.getContentType().startsWith("application/x-gzip") || task.getContentType().startsWith("application/x-tar")) &&
                !(task.getContentType().startsWith("application/x-gzip") && task.getTotalSize() <= 0))) {
            throw new IOException("File is NOT the right type: " + task.getDownloadUrl() + "\nFound: " + task.getContentType() + " Lenght: " + task.getTotalSize());
        } else {
            task.setUnpackRequired(false);
            if (task.getContentType().startsWith("application/x-tar")) {
                task.setUnpackRequired(true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Notification channels exist only from Android O, so the channel is created only there, and
     * creation is skipped if no NotificationManager is returned.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            if (manager != null) {
                createDownloadChannel(this, manager);
            }
        }
    }

    @Override
    protected int getNotificationIcon(SurahDownloadTask task) {
        return R.drawable.ic_download_cancel;
    }

    @Override
    protected int getDownloadingIcon(SurahDownloadTask task) {
        return R.drawable.downloading_audio;
    }

    @Override
    protected int getCancelNotificationIcon(SurahDownloadTask task) {
        return R.drawable.ic_download_cancel;
    }

    @Override
    protected Bitmap getLargeIcon(SurahDownloadTask task) {
        return null;
    }

    /**
     * Both sizes are shown in whole kilobytes using integer division, so 2560000 bytes downloaded
     * becomes "2500". An unknown total of zero or less shows "-".
     */
    @Override
    protected String getProgressText(SurahDownloadTask task) {
        return getString(R.string.downloading_audio_ns_info, "" + task.getBytesDownloaded() / 1024, task.getTotalSize() <= 0 ? "-" : task.getTotalSize() / 1024);
    }

    @Override
    protected String getCancellingText(SurahDownloadTask task) {
        return getString(R.string.cancelling);
    }

    @Override
    protected String getNotificationTitle(SurahDownloadTask task) {
        return getString(R.string.downloading_audio_ns_title, task.getTitle());
    }

    @Override
    protected String getUnpackingText(SurahDownloadTask task) {
        return getString(R.string.unpackingmeta);
    }

    /**
     * Gapped reciters go under the V2 audio dir, in the folder resolved for that reciter and
     * surah. Other reciters go under the audio dir by reciter number, so reciter 5 and surah 18
     * give <audioDir>/5/18/18.tar.gz. The folder is created if it is missing, and a failed mkdirs
     * throws a RuntimeException with the localized no-directory message.
     */
    @Override
    protected File getDownloadFile(SurahDownloadTask task) {

        File fileNew = null;
        File folder = null;
        if (AudioFiles.isGappedReciter(task.getReciter())) {

            folder = new File(StorageManager.getAudioV2Dir(SurahDownloadService.this),
                    AudioFiles.resolveFolderId(task.getReciter(),
                            task.getSurah(), SurahDownloadService.this) + "/" + task.getSurah());
            fileNew = new File(folder.getPath() + "/" + task.getSurah() + ".tar.gz");
        } else {
            folder = new File(StorageManager.getAudioDir(SurahDownloadService.this), task.getReciter() + "/" + task.getSurah());
            fileNew = new File(folder.getPath() + "/" + task.getSurah() + ".tar.gz");
        }

        if (!folder.exists()) {
            Logger.debug("iQuran", "AlQuran: Directory does not exist, making! " + folder.getPath());
            if (!folder.mkdirs()) {
                throw new RuntimeException(getResources().getString(R.string.nodirectory));
            }
        } else {
            Logger.debug("iQuran", "AlQuran: Directory already exists: " + folder.getPath());
        }

        return fileNew;
    }

    @Override
    protected String getCancelText(SurahDownloadTask task) {
        return getString(R.string.cancel);
    }

    @Override
    protected String getCancelAllText(SurahDownloadTask task) {
        return getString(R.string.cancel_all);
    }

    @Override
    protected void onCancelled(SurahDownloadTask task) {
        sendBroadcast(new Intent(DownloadActions.ACTION_CANCELLED)
                .putExtra("surah", task.getSurah())
                .putExtra("reciter", task.getReciter()));
    }

    /**
     * ACTION_COMPLETED is separate from ACTION_POST_PROCESS_COMPLETED, which onPostProcess sends
     * only once the archive is unpacked.
     */
    @Override
    protected void onCompleted(SurahDownloadTask task) {
        Logger.debug("iQuran", "DOWNLOAD COMPLETED");
        if (task != null) {
            sendBroadcast(new Intent(DownloadActions.ACTION_COMPLETED)
                    .putExtra("surah", task.getSurah())
                    .putExtra("reciter", task.getReciter()));
        }
    }

    /**
     * Relies on task.getFile() pointing at the finished archive, and its parent folder is the
     * unpack target.
     */
    @Override
    protected void onPostProcess(SurahDownloadTask task) {
        Logger.debug("iQuran", "GOING TO UNZIP NOW");
        try {
            // Unpacks next to the archive, then deletes the archive. If unpacking throws, the
            // task fails: the archive is deleted and the error is broadcast instead of success.
            QuranUtils.unpackArchive(task.getFile().getAbsolutePath(), task.getFile().getParentFile(), task.isUnpackRequired());
            task.getFile().delete();
            System.gc();
        } catch (Exception e) {
            Logger.error("DEBUG", "AlQuran: Exception Unzipping: " + e.toString());
            throw new RuntimeException(e);
        }

        // For gapped reciters, this removes any leftover <audioDir>/<reciter>_old/<surah> folder.
        // Any failure here is swallowed so it cannot fail the download.
        if (AudioFiles.isGappedReciter(task.getReciter())) {
            File shouldntExist = new File(StorageManager.getAudioDir(SurahDownloadService.this), task.getReciter() + "_old/" + task.getSurah());
            try {
                if (shouldntExist.exists()) {
                    Logger.debug("iQuran Audio", "Old directory exists, deleting! " + shouldntExist.getPath());
                    deleteRecursively(shouldntExist);
                }
            } catch (Exception e) {
            }
        }

        // A failure to store the counter is only logged, and the completion broadcast below is
        // still sent.
        try {
            SharedPreferences prefs = iQuran.getInstance().getSharedPreferences(QuranUtils.getPreferencesName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // The counter goes up on every post-process whose unpacking succeeded.
            int downloadCounter = prefs.getInt("LastDownloadCount", 0);
            editor.putInt("LastDownloadCount", downloadCounter + 1);

            editor.commit();
        } catch (Exception e) {
            Logger.error("DEBUG", "CANNOT STORE DOWNLOAD COUNTER: " + e.toString());
            e.printStackTrace();
        }
        sendBroadcast(new Intent(DownloadActions.ACTION_POST_PROCESS_COMPLETED)
                .putExtra("surah", task.getSurah())
                .putExtra("reciter", task.getReciter()));

    }

    /**
     * Creates the low-importance "download_channel" channel with a resource string as its title.
     * The existence check looks the channel up by that title.
     */
    private void createDownloadChannel(Context context, NotificationManager notificationManager) {
        String name = context.getString(R.string.iquran_chapter18_notification_title);
        NotificationChannel mChannel = new NotificationChannel("download_channel", name, NotificationManager.IMPORTANCE_LOW);
        if (notificationManager.getNotificationChannel(name) == null) {
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * Deletes children before the directory itself, because File.delete fails on a non-empty
     * directory. Each failed delete is logged and the walk continues.
     */
    private void deleteRecursively(File path) {
        if (path.isDirectory()) {
            for (File child : path.listFiles()) {
                deleteRecursively(child);
            }
        }

        if (!path.delete()) {
            Logger.error("iQuran", "Could not delete path: " + path);
        }
    }
}
