/*
 * Runs on two threads that share the queue, the current task and the worker reference, all guarded
 * by the queue's monitor. onStartCommand handles commands on the service's main thread, while a
 * single worker thread, started on demand, takes tasks one by one through runQueue, runTask and
 * fetch. A cancel request only sets a volatile flag for the running task, which the read loop in
 * fetch turns into a CancellationException; queued tasks are dropped at once. The worker ends and
 * the service stops itself once the queue is empty.
 */
package com.quadalix.iQuran.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;

import com.quadalix.iQuran.logging.Logger;

import eu.branebex.labs.android.robotools.services.download.a_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.concurrent.CancellationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.conn.ConnectionReleaseTrigger;

import app.http.HttpException;
import app.http.HttpHelper;

/**
 * Queues downloads by key (action "download", extra "downloadId") and runs them one at a time on a
 * worker thread: each goes over HTTP into getDownloadFile, is post-processed, and every stage is
 * reported through the hooks, with a progress notification on getChannelId(). Action "cancel"
 * (extra "downloadId") cancels one download, "cancelAll" the running one and all queued ones.
 */
public abstract class BaseDownloadService<T extends DownloadTask> extends Service {

    public static final String ACTION_DOWNLOAD = "download";
    public static final String ACTION_CANCEL = "cancel";
    public static final String ACTION_CANCEL_ALL = "cancelAll";
    public static final String EXTRA_DOWNLOAD_ID = "downloadId";

    /**
     * System property naming the host and port (e.g. "localhost:8765") of a recitation mirror to
     * use in place of the one in the download URLs; unset keeps the URLs as they are.
     */
    public static final String MIRROR_PROPERTY = "iquran.mirror";

    /**
     * One id for all downloads, so only one notification is shown, updated in place.
     */
    private static final int NOTIFICATION_ID = 1024;
    /**
     * Minimum time in milliseconds between progress reports during a download.
     */
    private static final long PROGRESS_INTERVAL = 500;

    /**
     * Waiting tasks; this list's monitor also guards current, worker and lastStartId.
     */
    private final LinkedList<T> queue = new LinkedList<T>();
    /**
     * The task taken by the worker, set when it is polled and replaced at the next poll.
     */
    private T current;
    /**
     * Written by cancel on the command thread and read by fetch on the worker without the lock,
     * hence volatile.
     */
    private volatile boolean cancelCurrent;
    /**
     * Non-null while a worker thread is draining the queue.
     */
    private Thread worker;
    /**
     * Newest startId seen, used when the worker stops the service.
     */
    private int lastStartId;

    protected abstract String getChannelId();
    protected abstract T createTask(String key);

    protected abstract void onStarted(T task);
    protected abstract void onProgress(T task);
    protected abstract void onCompleted(T task);
    protected abstract void onCancelled(T task);
    protected abstract void onError(T task, Throwable error);
    protected abstract void onPostProcess(T task);

    protected abstract void validateResponse(T task, HttpResponse response) throws IOException;
    protected abstract File getDownloadFile(T task);

    protected abstract int getNotificationIcon(T task);
    protected abstract int getDownloadingIcon(T task);
    protected abstract int getCancelNotificationIcon(T task);
    protected abstract Bitmap getLargeIcon(T task);
    protected abstract String getNotificationTitle(T task);
    protected abstract String getProgressText(T task);
    protected abstract String getCancellingText(T task);
    protected abstract String getUnpackingText(T task);
    protected abstract String getCancelText(T task);
    protected abstract String getCancelAllText(T task);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives a null action, so no branch below matches and only the stop check
        // runs.
        String action = intent != null ? intent.getAction() : null;

        // Commands run under the queue lock, so they never interleave with runQueue polling the
        // next task or clearing worker.
        synchronized (queue) {
            lastStartId = startId;

            if (ACTION_DOWNLOAD.equals(action)) {
                enqueue(intent.getStringExtra(EXTRA_DOWNLOAD_ID));
            } else if (ACTION_CANCEL.equals(action)) {
                cancel(intent.getStringExtra(EXTRA_DOWNLOAD_ID));
            } else if (ACTION_CANCEL_ALL.equals(action)) {
                cancel(null);
            }

            // Nothing running: the service has no more work.
            if (worker == null)
                stopSelf(startId);
        }
        // When no worker is running after a command, for example a cancel with nothing queued, the
        // check above ends the service. START_NOT_STICKY means a killed service is not recreated
        // on its own, so tasks held only in this queue are not resumed.
        return START_NOT_STICKY;
    }

    /**
     * A key already queued or running is not queued again.
     */
    private void enqueue(String key) {
        if (current != null && current.getKey().equals(key))
            return;
        for (T task : queue) {
            if (task.getKey().equals(key))
                return;
        }

        // The task is created and marked Queued only after the duplicate checks, so createTask
        // runs once per accepted key.
        T task = createTask(key);
        task.status = a_2.Queued;
        queue.add(task);

        // A running worker will poll this task itself. runQueue clears worker under this same lock
        // before it exits, so a task added here always has a thread to take it.
        if (worker == null) {
            worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    runQueue();
                }
            }, "DownloadService");
            worker.start();
        }
    }

    /**
     * Cancels the download with the given key, or every download when key is null. Queued ones are
     * reported cancelled at once; the running one stops at its next read.
     */
    private void cancel(String key) {
        // Iterates over a copy because removing from queue inside a for-each over it would throw
        // ConcurrentModificationException.
        for (T task : new LinkedList<T>(queue)) {
            if (key == null || task.getKey().equals(key)) {
                queue.remove(task);
                task.status = a_2.Cancelled;
                // Called on the command thread while the queue lock is held, unlike the hooks that
                // runTask calls on the worker.
                onCancelled(task);
            }
        }

        // Only a task in Downloading can be stopped. Once it reaches PostProcessing a cancel
        // leaves it to finish, and a repeated cancel while it is Cancelling does nothing.
        if (current != null && (key == null || current.getKey().equals(key)) && current.status == a_2.Downloading) {
            current.status = a_2.Cancelling;
            // The worker sees this at its next chunk and aborts there; the Cancelled status and
            // hook come from runTask, not from here.
            cancelCurrent = true;
            showNotification(current, getCancellingText(current), true);
        }
    }

    private void runQueue() {
        while (true) {
            T task;
            synchronized (queue) {
                task = queue.poll();
                current = task;
                // Cleared for each task so a cancel aimed at the previous download cannot stop the
                // next one.
                cancelCurrent = false;
                // Clearing worker in the same locked block as the empty poll means an enqueue
                // either lands before this poll or finds worker null and starts a new thread.
                if (task == null) {
                    worker = null;
                    stopForeground(true);
                    // stopSelf with a start id has no effect if a newer start command has arrived,
                    // so a service that has just been given new work is not stopped.
                    stopSelf(lastStartId);
                    return;
                }
            }
            // Runs outside the lock so start commands, including cancels, are handled while a
            // download is in progress.
            runTask(task);
        }
    }

    private void runTask(T task) {
        try {
            task.status = a_2.Downloading;
            // The target file is set before onStarted and before any network access, so the hooks
            // and the failure paths can use task.file.
            task.file = getDownloadFile(task);
            onStarted(task);
            showNotification(task, getProgressText(task), true);

            // A task with mirrors gives its next URL on each call, and null once all are tried.
            IOException failure = new IOException("No download URL");
            boolean downloaded = false;
            // Without mirrors the loop ends after one URL; with mirrors, each failure asks for the
            // next. Example: URLs A then B, A throws IOException, B succeeds and downloaded ends
            // the loop. A CancellationException is not an IOException, so it leaves the loop at
            // once.
            for (String url = task.getDownloadUrl(); url != null && !downloaded; url = task.usesMirrors() ? task.getDownloadUrl() : null) {
                try {
                    fetch(task, url);
                    downloaded = true;
                } catch (IOException e) {
                    Logger.error("DownloadService", "Download failed: " + url + " " + e);
                    failure = e;
                }
            }
            // Only the last URL's error reaches onError; earlier ones are only logged.
            if (!downloaded)
                throw failure;

            task.status = a_2.PostProcessing;
            showNotification(task, getUnpackingText(task), true);
            // Runs on the worker once the file is complete; anything it throws lands in the
            // Throwable branch, which deletes the file.
            onPostProcess(task);

            task.status = a_2.Completed;
            onCompleted(task);
        } catch (CancellationException e) {
            // The partial file is deleted before onCancelled runs.
            deleteFile(task);
            task.status = a_2.Cancelled;
            onCancelled(task);
        } catch (Throwable e) {
            deleteFile(task);
            task.status = a_2.Failed;
            onError(task, e);
        }
    }

    private void fetch(T task, String url) throws IOException {
        String mirror = System.getProperty(MIRROR_PROPERTY);
        // The pattern keeps the scheme and its :// and replaces everything up to the next slash. A
        // host with or without a port is therefore swapped as a whole for the mirror value, and
        // the path stays.
        if (mirror != null)
            url = url.replaceFirst("^(\\w+://)[^/]+", "$1" + mirror);

        HttpHelper http = new HttpHelper();
        // Timeouts come from each task, and a fresh HttpHelper is built for every URL tried.
        http.getConfig().setConnectTimeout(task.getConnectTimeout());
        http.getConfig().setSocketTimeout(task.getReadTimeout());

        HttpResponse response;
        try {
            response = http.executeGet(url);
        } catch (HttpException e) {
            // Wrapping HttpException as IOException lets runTask treat it as one failed URL and
            // move on to the next mirror.
            throw new IOException(e.getMessage(), e);
        }

        HttpEntity entity = response.getEntity();
        int status = response.getStatusLine().getStatusCode();
        if (status != HttpStatus.SC_OK) {
            // The body of a non-200 response is consumed so the connection is released before the
            // error is thrown.
            if (entity != null)
                entity.consumeContent();
            throw new IOException("HTTP " + status + ": " + url);
        }

        // A missing Content-Type header becomes an empty string, not null.
        task.contentType = entity.getContentType() != null ? entity.getContentType().getValue() : "";
        // getContentLength returns a negative value when the length is unknown; totalSize <= 0 is
        // treated as unknown below and in showNotification.
        task.totalSize = entity.getContentLength();
        // Reset for each URL, so a retry on the next mirror counts from zero.
        task.bytesDownloaded = 0;
        try {
            // The subclass may reject the response with an IOException, which is handled like any
            // failed URL; the body is consumed before it is passed on.
            validateResponse(task, response);
        } catch (IOException e) {
            entity.consumeContent();
            throw e;
        }

        InputStream in = entity.getContent();
        // FileOutputStream truncates, so each mirror attempt rewrites the file from the start.
        OutputStream out = new FileOutputStream(task.file);
        try {
            byte[] buffer = new byte[8192];
            long lastUpdate = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                // Checked once per chunk after a read returns, so a cancel takes effect at the
                // next chunk. A blocked read delays it until data arrives or the read timeout ends
                // the read.
                if (cancelCurrent) {
                    // Aborting drops the connection instead of reading the rest of the body.
                    if (in instanceof ConnectionReleaseTrigger)
                        ((ConnectionReleaseTrigger) in).abortConnection();
                    throw new CancellationException();
                }
                out.write(buffer, 0, n);
                task.bytesDownloaded += n;

                // Because lastUpdate starts at 0, the first chunk reports at once; later reports
                // come at most every PROGRESS_INTERVAL ms, so 8 KB chunks arriving every 10 ms
                // give one update per 50 chunks.
                if (System.currentTimeMillis() - lastUpdate >= PROGRESS_INTERVAL) {
                    lastUpdate = System.currentTimeMillis();
                    onProgress(task);
                    // The bar is indeterminate only when the total size is unknown.
                    showNotification(task, getProgressText(task), task.totalSize <= 0);
                }
            }
        } finally {
            // Closed even when a read, write or cancel throws.
            out.close();
        }

        // A short body is detected only when the length is known: reading 900 bytes of 1000
        // expected throws, and runTask then tries the next mirror if there is one.
        if (task.totalSize > 0 && task.bytesDownloaded < task.totalSize)
            throw new IOException("Only read " + task.bytesDownloaded + " bytes; Expected " + task.totalSize);
        // A final report after the loop, since the last chunk may have fallen inside the throttle
        // window.
        onProgress(task);
    }

    private void deleteFile(T task) {
        if (task.file != null && task.file.exists())
            task.file.delete();
    }

    private void showNotification(T task, String text, boolean indeterminate) {
        // Computed in long arithmetic before the cast: 5,000,000 of 20,000,000 bytes gives
        // 500,000,000 / 20,000,000 = 25, and an unknown total gives 0.
        int percent = task.totalSize > 0 ? (int) (task.bytesDownloaded * 100 / task.totalSize) : 0;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getChannelId())
                .setSmallIcon(getDownloadingIcon(task))
                .setLargeIcon(getLargeIcon(task))
                .setContentTitle(getNotificationTitle(task))
                .setContentText(text)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setProgress(100, percent, indeterminate)
                .addAction(getCancelNotificationIcon(task), getCancelText(task), serviceIntent(1, ACTION_CANCEL, task.getKey()))
                .addAction(getNotificationIcon(task), getCancelAllText(task), serviceIntent(2, ACTION_CANCEL_ALL, null));

        // Every call posts under the same id, so it replaces the previous notification and keeps
        // the service in the foreground for the whole download.
        startForeground(NOTIFICATION_ID, builder.build());
    }

    private PendingIntent serviceIntent(int requestCode, String action, String key) {
        Intent intent = new Intent(this, getClass()).setAction(action);
        if (key != null)
            intent.putExtra(EXTRA_DOWNLOAD_ID, key);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so the
        // per-task cancel action carries the key of the task now shown.
        return PendingIntent.getService(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
