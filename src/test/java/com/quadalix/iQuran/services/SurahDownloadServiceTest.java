/*
 * Robolectric tests of SurahDownloadService for reciter 2. A served download must unpack where
 * AudioFiles looks, raise the daily count and leave no archive behind. HTTP and format errors must
 * end in ACTION_ERROR, and cancelAll must cancel both running and queued downloads. setUp resets
 * cached storage state and reciter 2's audio, writes a zero-filled 112-01.MP3 under audio_v2/2/112
 * for RecitationMirror to serve, points MIRROR_PROPERTY at the mirror, and records every download
 * broadcast in received. serve repoints the property at a throwaway HttpServer, await pumps the
 * main looper until the wanted broadcasts arrive, and tearDown undoes the process-wide property.
 */
package com.quadalix.iQuran.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;

import com.quadalix.iQuran.bookmarks.StorageManager;
import com.quadalix.iQuran.services.SurahDownloadService.DownloadActions;
import com.quadalix.iQuran.util.AudioFiles;
import com.quadalix.iQuran.util.QuranUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import mirror.RecitationMirror;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs SurahDownloadService against the mirror stand-in (or a server of the test's own) on a free
 * local port, which the download code is pointed at through BaseDownloadService.MIRROR_PROPERTY.
 * Reciter 2 is gapped, so its surahs come from audio_v2/2/<surah file>.tar.gz.
 */
@RunWith(RobolectricTestRunner.class)
public class SurahDownloadServiceTest {

    /**
     * Gives each test a fresh root that is deleted afterwards, so served files never carry over
     * between tests.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private Context app;
    private RecitationMirror mirror;
    /**
     * Set only by serve; stays null in tests that use the mirror alone, which tearDown checks.
     */
    private HttpServer server;
    /**
     * Filled by the receiver on the main looper and trimmed by await, so it holds only broadcasts
     * not yet awaited.
     */
    private final List<Intent> received = new ArrayList<Intent>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Reports external storage as mounted to any code that reads Environment's storage state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Zeroing this static timestamp stops a storage check cached by an earlier test from being
        // reused.
        ReflectionHelpers.setStaticField(StorageManager.class, "lastStorageCheck", 0L);
        // Starts every test with reciter 2's audio gone, which the first test asserts through
        // isVerseDownloaded.
        AudioFiles.deleteReciterAudio(2, app);

        File surah112 = new File(temp.getRoot(), "audio_v2/2/112");
        surah112.mkdirs();
        Files.write(new File(surah112, "112-01.MP3").toPath(), new byte[5000]);
        mirror = RecitationMirror.start(temp.getRoot(), 0);
        // The download code reads this host:port pair to decide where to fetch from.
        System.setProperty(BaseDownloadService.MIRROR_PROPERTY, "localhost:" + mirror.getPort());

        // All six actions are registered so received records a whole run, including errors and
        // cancels.
        IntentFilter filter = new IntentFilter(DownloadActions.ACTION_STARTED);
        filter.addAction(DownloadActions.ACTION_PROGRESS_UPDATE);
        filter.addAction(DownloadActions.ACTION_COMPLETED);
        filter.addAction(DownloadActions.ACTION_POST_PROCESS_COMPLETED);
        filter.addAction(DownloadActions.ACTION_CANCELLED);
        filter.addAction(DownloadActions.ACTION_ERROR);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
    }

    @After
    public void tearDown() {
        // System properties outlive the test; left set, the next test would be pointed at a
        // stopped port.
        System.clearProperty(BaseDownloadService.MIRROR_PROPERTY);
        mirror.stop();
        if (server != null)
            server.stop(0);
    }

    /** The tenth download of the day unpacks where AudioFiles finds it, and then the day's limit is reached. */
    @Test
    public void downloadLeavesTheSurahWhereAudioFilesFindsItAndCountsTowardsTheDailyLimit() throws Exception {
        // Stores "today, 9 downloads". The month gets +1 because Calendar months start at 0, so
        // this download is the tenth of the day.
        Calendar today = Calendar.getInstance();
        prefs().edit()
                .putInt("LastDownloadDay", today.get(Calendar.DAY_OF_MONTH))
                .putInt("LastDownloadMonth", today.get(Calendar.MONTH) + 1)
                .putInt("LastDownloadYear", today.get(Calendar.YEAR))
                .putInt("LastDownloadCount", 9)
                .commit();
        assertTrue(AudioFiles.canDownloadToday(app));
        assertFalse(AudioFiles.isVerseDownloaded(2, 112, app));

        start(download(112));
        // Waits for post-processing rather than ACTION_COMPLETED because the surah is only
        // unpacked after the transfer.
        await(DownloadActions.ACTION_POST_PROCESS_COMPLETED);

        assertTrue(AudioFiles.isVerseDownloaded(2, 112, app));
        // The archive is removed once it is unpacked.
        assertFalse(new File(StorageManager.getAudioV2Dir(app), "2/112/112.tar.gz").exists());
        // The count goes from 9 to 10, and canDownloadToday turns false at 10, so ten downloads
        // use up a day.
        assertEquals(10, prefs().getInt("LastDownloadCount", 0));
        assertFalse(AudioFiles.canDownloadToday(app));
    }

    @Test
    public void httpErrorWrongContentTypeAndACorruptArchiveEndInTheErrorBroadcast() throws Exception {
        // The mirror's folder holds only surah 112, so surah 113 gets a 404, which the error extra
        // must name.
        start(download(113));
        Intent error = await(DownloadActions.ACTION_ERROR);
        assertTrue(error.getStringExtra("error"), error.getStringExtra("error").contains("404"));

        // A 200 reply typed text/html must be rejected by the content-type check.
        serve("text/html", 100, null);
        start(download(113));
        error = await(DownloadActions.ACTION_ERROR);
        assertTrue(error.getStringExtra("error"), error.getStringExtra("error").startsWith("File is NOT the right type"));

        // The old server must be stopped here, because serve overwrites the field and tearDown
        // stops only the last one.
        server.stop(0);
        // The type is right, but 100 zero bytes are no valid gzip, so the failure comes from
        // unpacking.
        serve("application/x-gzip", 100, null);
        start(download(113));
        await(DownloadActions.ACTION_ERROR);

        assertFalse(new File(StorageManager.getAudioV2Dir(app), "2/113/113.tar.gz").exists());
        assertFalse(contains(DownloadActions.ACTION_POST_PROCESS_COMPLETED));
        assertFalse(contains(DownloadActions.ACTION_COMPLETED));
        // Robolectric starts each test with empty preferences, so 0 means no failed attempt was
        // counted.
        assertEquals(0, prefs().getInt("LastDownloadCount", 0));
    }

    @Test
    public void cancelAllStopsTheRunningDownloadAndDropsTheQueuedOnes() throws Exception {
        // Holds the server after 10000 of the 20000 bytes, so surah 114 is mid-transfer when
        // cancelAll arrives.
        CountDownLatch cancelSent = new CountDownLatch(1);
        serve("application/x-gzip", 20000, cancelSent);
        SurahDownloadService service = start(download(114));
        // Sent to the same service instance with startId 2, so 113 waits in the queue behind the
        // running 114.
        service.onStartCommand(download(113), 0, 2);
        // A progress update means the first half has arrived and the transfer is under way.
        await(DownloadActions.ACTION_PROGRESS_UPDATE);

        service.onStartCommand(new Intent(app, SurahDownloadService.class).setAction("cancelAll"), 0, 3);
        // Released only after cancelAll was sent, so the response can't finish before the cancel
        // lands.
        cancelSent.countDown();
        // Two cancels are expected: one for the running 114 and one for the queued 113.
        await(DownloadActions.ACTION_CANCELLED, 2);

        assertFalse(new File(StorageManager.getAudioV2Dir(app), "2/114/114.tar.gz").exists());
        assertFalse(contains(DownloadActions.ACTION_COMPLETED));
        // STARTED broadcasts are never taken out of received by await, so this proves 113 was
        // dropped before it started.
        for (Intent intent : received) {
            if (DownloadActions.ACTION_STARTED.equals(intent.getAction()))
                assertEquals(114, intent.getIntExtra("surah", 0));
        }
    }

    private Intent download(int surah) {
        // The downloadId key combines the surah with reciter 2.
        return new Intent(app, SurahDownloadService.class).setAction("download")
                .putExtra("downloadId", SurahDownloadTask.buildKey(surah, 2));
    }

    private SurahDownloadService start(Intent intent) {
        // Returns the created instance so later commands reach the same service, with the queue it
        // already holds.
        return Robolectric.buildService(SurahDownloadService.class, intent).create().startCommand(0, 1).get();
    }

    private SharedPreferences prefs() {
        // The preferences file where the daily-limit keys read by AudioFiles are stored.
        return app.getSharedPreferences(QuranUtils.getPreferencesName(), Context.MODE_PRIVATE);
    }

    /**
     * Points the download code at a server of the test's own that answers every request with
     * length bytes of the given type; with a latch, it sends half and waits for it before the rest.
     */
    private void serve(String contentType, int length, CountDownLatch half) throws Exception {
        // Binding to loopback with port 0 lets the system choose a free port, which is read back
        // for the property.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            // Declares the full length up front, so the client sees a fixed Content-Length even
            // while the body is paused.
            exchange.sendResponseHeaders(200, length);
            OutputStream out = exchange.getResponseBody();
            try {
                // Splits the body as length/2 and length - length/2, so an odd length such as 101
                // sends 50 and then 51 bytes.
                out.write(new byte[length / 2]);
                out.flush();
                if (half != null)
                    half.await(10, TimeUnit.SECONDS);
                out.write(new byte[length - length / 2]);
                out.close();
            } catch (Exception e) {
                // A write fails once the client has dropped the connection, for example after a
                // cancel; closing the exchange ends the handler.
                exchange.close();
            }
        });
        server.start();
        // The mirror keeps running, but downloads now go only to this server.
        System.setProperty(BaseDownloadService.MIRROR_PROPERTY, "localhost:" + server.getAddress().getPort());
    }

    private Intent await(String action) throws InterruptedException {
        return await(action, 1);
    }

    /**
     * Lets the main looper deliver the service's broadcasts until count of the action arrived, and
     * takes them from the list.
     */
    private Intent await(String action, int count) throws InterruptedException {
        // Broadcasts come from the service's worker thread, so the loop idles the main looper and
        // sleeps 20 ms between polls, giving up after 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            List<Intent> found = new ArrayList<Intent>();
            for (Intent intent : received) {
                if (action.equals(intent.getAction()))
                    found.add(intent);
            }
            if (found.size() >= count) {
                // Removing the matches means a later await for the same action waits for new
                // broadcasts. The first match is returned.
                received.removeAll(found);
                return found.get(0);
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + action);
    }

    private boolean contains(String action) {
        // Idles once without waiting, so it suits checking that an action never arrived.
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent intent : received) {
            if (action.equals(intent.getAction()))
                return true;
        }
        return false;
    }
}
