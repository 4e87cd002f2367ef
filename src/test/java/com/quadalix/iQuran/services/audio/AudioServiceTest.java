/*
 * Robolectric tests of AudioService for reciter 0 and surah 112. Each test places empty audio
 * files whose durations are registered with ShadowMediaPlayer, starts playback through an
 * AudioRequest, and moves the main looper's fake clock with idle. It then judges what played from
 * the AyahChanged, SuraChanged and AudioStatusUpdate broadcasts that LocalBroadcastManager
 * collects into broadcasts. play builds a new service and keeps its controller; send reuses that
 * controller, so it must follow a play. startId increases with every command. The tests cover
 * ordered play, timed part files, ayah repeat, skip and rewind, stop with the notification, audio
 * focus, and handing off to the next surah.
 */
package com.quadalix.iQuran.services.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.quadalix.iQuran.bookmarks.StorageManager;
import com.quadalix.iQuran.util.QuranUtils;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    private static final int SURA = 112;
    private static final int RECITER = 0;

    private Application context;
    private final List<Intent> broadcasts = new ArrayList<>();
    private ServiceController<AudioService> controller;
    /**
     * Increased by every start command across play and send, so no two commands share an id.
     */
    private int startId = 1;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Reports external storage as mounted to any code that reads Environment's storage state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // StorageManager keeps its last storage check for 5 s, possibly from another test.
        ReflectionHelpers.setStaticField(StorageManager.class, "lastStorageCheck", 0L);
        // Its folders are kept from the first test on; start each test without audio files.
        StorageManager.deleteRecursively(StorageManager.getRootDir(context));

        // Registered with LocalBroadcastManager, whose delivery runs on the main looper, so
        // broadcasts show up only after idle.
        IntentFilter filter = new IntentFilter("com.quadalix.iQuran.audio.AyahChanged");
        filter.addAction("com.quadalix.iQuran.audio.SuraChanged");
        filter.addAction("com.quadalix.iQuran.audio.AudioStatusUpdate");
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    /** One file per ayah (Bismillah and ayahs 1..4 of surah 112) in the older audio folder. */
    public static void placeAyahFiles(int durationMs) throws IOException {
        // Ayah 0 is included, so five files are placed. The name joins the formatted surah and
        // ayah numbers with a .dat ending.
        for (int ayah = 0; ayah <= 4; ayah++) {
            place(new File(StorageManager.getAudioDir(RuntimeEnvironment.getApplication()), RECITER + "/" + SURA + "/"
                    + QuranUtils.formatNumber(SURA) + QuranUtils.formatNumber(ayah) + ".dat"), durationMs);
        }
    }

    private static void place(File file, int durationMs) throws IOException {
        // The file stays empty; its only playback trait is the duration registered for its path in
        // ShadowMediaPlayer.
        file.getParentFile().mkdirs();
        file.createNewFile();
        // Keyed by the path DataSource, so it matches a player given this file by path, with no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    private void play(int startAyah, int ayahRepeat, int groupSize, GroupEndBehavior groupEnd) {
        Intent intent = new Intent(context, AudioService.class).setAction(AudioService.ACTION_PLAYBACK)
                .putExtra(AudioService.EXTRA_PLAY_INFO, new AudioRequest(SURA, startAyah, RECITER, ayahRepeat, groupSize, groupEnd));
        // Builds a new service instance on every call, which replaces the controller that send
        // uses.
        controller = Robolectric.buildService(AudioService.class, intent).create().startCommand(0, startId++);
        idle(10);
    }

    private void send(Intent intent) {
        controller.withIntent(intent).startCommand(0, startId++);
        idle(10);
    }

    private void send(String action) {
        send(new Intent(context, AudioService.class).setAction(action));
    }

    private static void idle(long ms) {
        // idleFor moves the fake clock forward and runs timed messages, including the shadow
        // player's completions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private List<Integer> ayahsPlayed() {
        List<Integer> ayahs = new ArrayList<>();
        for (Intent intent : broadcasts) {
            if ("com.quadalix.iQuran.audio.AyahChanged".equals(intent.getAction())) {
                // Collects ayahs in broadcast order; -1 stands for an AyahChanged without an ayah
                // extra.
                ayahs.add(intent.getIntExtra("ayah", -1));
            }
        }
        return ayahs;
    }

    private Intent lastBroadcast() {
        // Throws when nothing was broadcast, so assertLastStatus needs at least one broadcast.
        return broadcasts.get(broadcasts.size() - 1);
    }

    private void assertLastStatus(int status) {
        assertEquals("com.quadalix.iQuran.audio.AudioStatusUpdate", lastBroadcast().getAction());
        assertEquals(status, lastBroadcast().getIntExtra("status", -1));
    }

    @Test
    public void playbackPlaysTheAyahsInOrderThenStops() throws IOException {
        placeAyahFiles(1000);

        play(1, 0, 0, GroupEndBehavior.STOP);
        // Ten seconds is well past four one-second ayahs.
        idle(10_000);

        // Ayah 0 is placed but never appears here, because only ayahs 1 to 4 produce AyahChanged.
        assertEquals(List.of(1, 2, 3, 4), ayahsPlayed());
        assertLastStatus(AudioService.STATUS_STOPPED);
    }

    @Test
    public void partFilesPlayEachAyahInItsTimingWindow() throws IOException {
        // One part file for the surah; its timing asset track/0/112.jet starts each ayah 10 s apart.
        place(new File(StorageManager.getAudioV2Dir(context), RECITER + "/" + SURA + "/"
                + QuranUtils.formatNumber(SURA) + "-" + QuranUtils.formatPartCount(1) + ".dat"), 60_000);

        play(1, 0, 0, GroupEndBehavior.STOP);
        // 9.8 s is still inside ayah 1's window, and 0.4 s more crosses the 10 s boundary into
        // ayah 2.
        idle(9_800);
        assertEquals(List.of(1), ayahsPlayed());
        idle(400);
        assertEquals(List.of(1, 2), ayahsPlayed());
        idle(60_000);

        assertEquals(List.of(1, 2, 3, 4), ayahsPlayed());
        assertLastStatus(AudioService.STATUS_STOPPED);
    }

    @Test
    public void ayahRepeatPlaysEachAyahOnceMoreAndCanChangeWhilePlaying() throws IOException {
        placeAyahFiles(1000);

        // A repeat of 1 plays each ayah twice. After 3.5 s of one-second files, the fourth play
        // (ayah 2 again) is running.
        play(1, 1, 0, GroupEndBehavior.STOP);
        idle(3500);
        assertEquals(List.of(1, 1, 2, 2), ayahsPlayed());
        // Index 3 counts broadcasts of every kind, not only AyahChanged.
        assertEquals(1, broadcasts.get(3).getIntExtra("timesAyahPlayed", -1));

        // The surah screen sends a new repeat count alone; the other play parameters stay.
        send(new Intent(context, AudioService.class).setAction(AudioService.ACTION_UPDATE_PLAY_PARAMS)
                .putExtra(AudioService.EXTRA_AYAH_REPEAT, 0));
        // With the repeat back to 0, ayahs 3 and 4 then play once each.
        idle(10_000);

        assertEquals(List.of(1, 1, 2, 2, 3, 4), ayahsPlayed());
        assertLastStatus(AudioService.STATUS_STOPPED);
    }

    @Test
    public void skipAndRewindMoveByOneAyah() throws IOException {
        // Sixty-second files keep any ayah from ending by itself during the 10 ms idles after each
        // send.
        placeAyahFiles(60_000);
        play(1, 0, 0, GroupEndBehavior.STOP);

        send(AudioService.ACTION_SKIP);
        send(AudioService.ACTION_SKIP);
        send(AudioService.ACTION_REWIND);

        // 1, skip to 2, skip to 3, then rewind back to 2.
        assertEquals(List.of(1, 2, 3, 2), ayahsPlayed());
    }

    @Test
    public void stopEndsPlaybackAndRemovesTheNotification() throws IOException {
        placeAyahFiles(60_000);
        play(1, 0, 0, GroupEndBehavior.STOP);
        ShadowService service = shadowOf(controller.get());
        // previous rewinds, pause pauses, next skips
        Notification.Action[] actions = service.getLastForegroundNotification().actions;
        assertEquals(3, actions.length);
        // Each button's PendingIntent keeps the service action it fires.
        assertEquals(AudioService.ACTION_REWIND, shadowOf(actions[0].actionIntent).getSavedIntent().getAction());
        assertEquals(AudioService.ACTION_PAUSE, shadowOf(actions[1].actionIntent).getSavedIntent().getAction());
        assertEquals(AudioService.ACTION_SKIP, shadowOf(actions[2].actionIntent).getSavedIntent().getAction());

        send(AudioService.ACTION_STOP);
        // 120 s runs past the 60 s file, so any play left after the stop would add to the list.
        idle(120_000);

        assertEquals(List.of(1), ayahsPlayed());
        assertLastStatus(AudioService.STATUS_STOPPED);
        assertTrue(service.isForegroundStopped());
        assertTrue(service.getNotificationShouldRemoved());
        assertTrue(service.isStoppedBySelf());
    }

    @Test
    public void losingAudioFocusPausesAndATransientLossResumesOnGain() throws IOException {
        placeAyahFiles(1000);
        play(1, 0, 0, GroupEndBehavior.STOP);
        // The listener is taken from the last audio focus request the service made.
        AudioManager.OnAudioFocusChangeListener focus =
                shadowOf((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;

        // A transient loss pauses playback: ten seconds of one-second files still leave only ayah
        // 1.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        idle(10_000);
        assertEquals(List.of(1), ayahsPlayed());
        assertLastStatus(AudioService.STATUS_PAUSED);
        // CONNECT makes the service report its status again, and the status is still PAUSED.
        send(AudioService.ACTION_CONNECT);
        assertLastStatus(AudioService.STATUS_PAUSED);

        // Regaining focus after a transient loss resumes the rest of the surah.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        idle(10_000);
        assertEquals(List.of(1, 2, 3, 4), ayahsPlayed());

        // A new service and a new focus listener, so ayah 1 plays again.
        play(1, 0, 0, GroupEndBehavior.STOP);
        focus = shadowOf((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        // After a permanent loss, a gain does not resume: only the new ayah 1 is added, and the
        // status stays PAUSED.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        idle(10_000);
        assertEquals(List.of(1, 2, 3, 4, 1), ayahsPlayed());
        assertLastStatus(AudioService.STATUS_PAUSED);
    }

    @Test
    public void playingOnIntoASurahWithoutAudioHandsItToTheSurahScreen() throws IOException {
        placeAyahFiles(1000);

        // Starts at the last ayah of 112 and plays on into 113, which has no audio files.
        play(4, 0, 0, GroupEndBehavior.PLAY_NEXT_SURA);
        idle(2000);

        // Index 1 counts broadcasts of every kind; the SuraChanged there names sura 113 and ayah
        // 0.
        Intent suraChanged = broadcasts.get(1);
        assertEquals("com.quadalix.iQuran.audio.SuraChanged", suraChanged.getAction());
        assertEquals(113, suraChanged.getIntExtra("sura", -1));
        assertEquals(0, suraChanged.getIntExtra("ayah", -1));
        assertLastStatus(AudioService.STATUS_STOPPED);
    }
}
