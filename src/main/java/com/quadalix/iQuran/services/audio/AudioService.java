/*
 * Turns play, pause, stop, skip, rewind and update intents into MediaPlayer calls that advance
 * through a recitation one ayah at a time. onStartCommand dispatches each action; play builds an
 * AudioPlayer for the request, and playAyah either seeks within the file already prepared or loads
 * a new one, whose onPrepared callback starts playback. An ayah ends either when the ayahEndCheck
 * timer reaches its end time or when onCompletion reports the end of the file, and both go through
 * onAyahEnd and moveOn to the next ayah or to stop. Audio focus changes come back through
 * onFocusGained and onFocusLost, and every state change is broadcast through AudioNotifier.
 */
package com.quadalix.iQuran.services.audio;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.media.AudioAttributesCompat;

import com.quadalix.iQuran.R;
import com.quadalix.iQuran.logging.Logger;
import com.quadalix.iQuran.services.audio.focus.AudioFocusHelper;
import com.quadalix.iQuran.services.audio.focus.AudioFocusable;
import com.quadalix.iQuran.services.audio.focus.FocusState;
import com.quadalix.iQuran.util.AudioFiles;
import com.quadalix.iQuran.util.QuranUtils;

import java.io.IOException;

/**
 * Plays a recitation ayah by ayah with MediaPlayer. The surah screen and the media notification
 * drive it with the actions below; the AudioPlayer of the request says which file and time window
 * each ayah has and what comes next, and AudioNotifier reports to the surah screen.
 */
public class AudioService extends Service implements AudioFocusable, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /**
     * Intent actions handled by onStartCommand. PLAYBACK with an EXTRA_PLAY_INFO request starts
     * that request, and PLAYBACK without one toggles pause the way PAUSE does.
     */
    static final String ACTION_PLAYBACK = "com.quadalix.iQuran.action.PLAYBACK";
    static final String ACTION_PAUSE = "com.quadalix.iQuran.action.PAUSE";
    static final String ACTION_STOP = "com.quadalix.iQuran.action.STOP";
    static final String ACTION_REWIND = "com.quadalix.iQuran.action.REWIND";
    static final String ACTION_SKIP = "com.quadalix.iQuran.action.SKIP";
    static final String ACTION_CONNECT = "com.quadalix.iQuran.action.CONNECT";
    static final String ACTION_UPDATE_PLAY_PARAMS = "com.quadalix.iQuran.action.UPDATE_PLAY_PARAMS";
    /**
     * EXTRA_PLAY_INFO must hold a Serializable AudioRequest, which onStartCommand reads; only
     * updatePlayParams reads the other three extras.
     */
    static final String EXTRA_PLAY_INFO = "com.quadalix.iQuran.extra.PLAY_INFO";
    static final String EXTRA_AYAH_REPEAT = "com.quadalix.iQuran.extra.AYAH_REPEAT";
    static final String EXTRA_GROUP_SIZE = "com.quadalix.iQuran.extra.GROUP_SIZE";
    static final String EXTRA_GROUP_END_BEHAVIOR = "com.quadalix.iQuran.extra.GROUP_END_BEHAVIOR";

    // Status values of the broadcasts, as the surah screen reads them.
    static final int STATUS_STOPPED = 0;
    static final int STATUS_PLAYING = 1;
    static final int STATUS_PAUSED = 2;

    /**
     * onCreate creates the channel with this id and every notification is built with it, so the
     * two must change together. NOTIFICATION_ID is reused, so each startForeground replaces the
     * single notification.
     */
    private static final String CHANNEL_ID = "audio_channel";
    private static final int NOTIFICATION_ID = 1;
    /**
     * While another app lets this one duck, both channels drop to this fraction of full volume;
     * onFocusGained sets them back to 1.
     */
    private static final float DUCK_VOLUME = 0.2f;

    private Handler handler;
    private AudioNotifier notifier;
    private AudioFocusHelper focusHelper;
    private AudioAttributesCompat audioAttributes;
    private MediaPlayer mediaPlayer;
    /**
     * play replaces both together. stop clears audioPlayer but keeps audioRequest, so later status
     * broadcasts still carry the last request.
     */
    private AudioRequest audioRequest;
    private AudioPlayer audioPlayer;
    /**
     * playState moves from Stopped to Preparing for a new file, then between Playing and Paused,
     * and returns to Stopped only in stop; onStartCommand ends the service whenever it finds
     * Stopped.
     */
    private PlayState playState = PlayState.Stopped;
    /**
     * The focus the service believes it holds. startPlaying asks for focus only when this is
     * neither FOCUSED nor the duckable loss.
     */
    private FocusState focusState = FocusState.NO_FOCUS;
    /**
     * Set only when a transient focus loss pauses playback. A user pause, stop and every focus
     * gain clear it, so only a pause caused by a brief interruption resumes by itself.
     */
    private boolean resumeOnFocusGain;
    // The file the MediaPlayer holds prepared, and the playing ayah's window in it; an end of -1,
    // or one not after the start, means the ayah runs to the end of the file.
    private String preparedPath;
    private int startTimeMs = -1;
    private int endTimeMs = -1;
    // The sura the notification shows, 0 while there is none.
    private int notifiedSura;

    /**
     * Checks the position instead of trusting one delay: the Handler may run before the player
     * reaches endTimeMs, so the check re-posts itself for the time left. Example: with endTimeMs
     * 12000 and position 11950 it re-posts after 50 ms; at 12010 it ends the ayah.
     */
    private final Runnable ayahEndCheck = new Runnable() {
        @Override
        public void run() {
            // A check that runs after a pause or stop does nothing.
            if (playState != PlayState.Playing)
                return;
            if (mediaPlayer.getCurrentPosition() >= endTimeMs)
                onAyahEnd();
            else
                scheduleAyahEnd(mediaPlayer.getCurrentPosition());
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // A Handler created with no arguments uses the looper of the thread running onCreate, so
        // the end checks run on that thread.
        handler = new Handler();
        notifier = new AudioNotifier(this);
        focusHelper = new AudioFocusHelper(this, this, handler);
        audioAttributes = new AudioAttributesCompat.Builder()
                .setUsage(AudioAttributesCompat.USAGE_MEDIA)
                .setContentType(AudioAttributesCompat.CONTENT_TYPE_SPEECH)
                .build();
        // Notification channels exist only from API 26; below that no channel is created. Low
        // importance keeps the notification silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent has no action, so no branch matches and only the Stopped check below runs.
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_PLAYBACK.equals(action)) {
            AudioRequest request = (AudioRequest) intent.getSerializableExtra(EXTRA_PLAY_INFO);
            // With no request attached, PLAYBACK toggles pause on what is already loaded.
            if (request != null)
                play(request);
            else
                togglePause();
        } else if (ACTION_PAUSE.equals(action)) {
            // The notification's one pause button also resumes.
            togglePause();
        } else if (ACTION_STOP.equals(action)) {
            stop();
        } else if (ACTION_SKIP.equals(action)) {
            // Skip and rewind are ignored before any play, and after stop has cleared audioPlayer.
            if (audioPlayer != null) {
                // The sura is read before the move so moveOn can tell whether the move crossed
                // into another sura. Passing false for continuing makes playAyah always seek.
                int sura = audioPlayer.getState().getSura();
                moveOn(sura, audioPlayer.moveToNext(true), false);
            }
        } else if (ACTION_REWIND.equals(action)) {
            if (audioPlayer != null) {
                int sura = audioPlayer.getState().getSura();
                moveOn(sura, audioPlayer.rewindAyah(), false);
            }
        } else if (ACTION_CONNECT.equals(action)) {
            // Lets a screen that connects late catch up: while playing or preparing it gets the
            // current ayah, otherwise the paused or stopped status.
            if (playState == PlayState.Playing || playState == PlayState.Preparing)
                notifier.broadcastAyahChanged(audioRequest, audioPlayer.getState());
            else
                notifier.broadcastStatus(audioRequest, playState == PlayState.Paused ? STATUS_PAUSED : STATUS_STOPPED);
        } else if (ACTION_UPDATE_PLAY_PARAMS.equals(action)) {
            updatePlayParams(intent);
        }

        // Every action passes this check, so a PAUSE or CONNECT that arrives while nothing plays
        // still ends the service. START_NOT_STICKY keeps the system from restarting the service
        // after it is killed.
        if (playState == PlayState.Stopped)
            stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound; returning null refuses binding.
        return null;
    }

    @Override
    public void onDestroy() {
        // The pending end check is removed before the player is released, because the check calls
        // into mediaPlayer.
        handler.removeCallbacks(ayahEndCheck);
        releasePlayer();
        focusHelper.abandonFocus(audioAttributes);
        super.onDestroy();
    }

    private void play(AudioRequest request) {
        audioRequest = request;
        // The factory builds the player for this request; its state, file path and time window
        // drive everything below.
        audioPlayer = AudioPlayer.factory.createPlayer(request);
        // Clearing notifiedSura makes showNotification post even when the new request is in the
        // same sura. Setting endTimeMs to -1 keeps an old window from matching the first ayah's
        // start in playAyah.
        notifiedSura = 0;
        endTimeMs = -1;
        playAyah(false);
    }

    /**
     * Each extra that is sent replaces its value in the request; the others stay.
     */
    private void updatePlayParams(Intent intent) {
        if (audioPlayer == null)
            return;

        // The mask marks which arguments are taken from the existing request instead of the values
        // passed. Bits 1, 2 and 4 always keep the first three fields; bits 8, 16 and 32 keep ayah
        // repeat, group size and group-end behaviour when their extra is absent. Example: sending
        // only EXTRA_GROUP_SIZE gives 1|2|4|8|32 = 47, so only the group size changes.
        int mask = 1 | 2 | 4;
        if (!intent.hasExtra(EXTRA_AYAH_REPEAT))
            mask |= 8;
        if (!intent.hasExtra(EXTRA_GROUP_SIZE))
            mask |= 16;
        if (!intent.hasExtra(EXTRA_GROUP_END_BEHAVIOR))
            mask |= 32;
        audioRequest = AudioRequest.copy$default(audioRequest, 0, 0, 0, intent.getIntExtra(EXTRA_AYAH_REPEAT, 0),
                intent.getIntExtra(EXTRA_GROUP_SIZE, 0), (GroupEndBehavior) intent.getSerializableExtra(EXTRA_GROUP_END_BEHAVIOR), mask, null);
        // The running player gets the new request at once, so a changed repeat or group size
        // applies from the next move without restarting playback.
        audioPlayer.setRequest(audioRequest);
    }

    /**
     * Plays the player's ayah after a move, or stops when the request has ended. A new sura whose
     * audio is not downloaded goes to the surah screen, which loads it and downloads its audio.
     */
    private void moveOn(int previousSura, boolean moved, boolean continuing) {
        // A move that fails, as at the end of the request, stops playback and the service.
        if (!moved) {
            stop();
            return;
        }
        AudioPlayState state = audioPlayer.getState();
        // Only a move into another sura whose audio for the request's reciter is not downloaded
        // hands over to the surah screen. A move within the same sura, or into a downloaded one,
        // keeps playing.
        if (state.getSura() != previousSura && !AudioFiles.isVerseDownloaded(audioRequest.getReciter(), state.getSura(), this)) {
            notifier.broadcastSuraChanged(state);
            stop();
            return;
        }
        playAyah(continuing);
    }

    /**
     * Starts the player's current ayah. In the file already prepared it seeks to the ayah, unless
     * the ayah follows straight on from the one that just ended.
     */
    private void playAyah(boolean continuing) {
        handler.removeCallbacks(ayahEndCheck);
        String path = audioPlayer.getFilePath();
        // previousEnd must be read before the new window overwrites endTimeMs; otherwise the
        // continuity test below would compare the new ayah with itself.
        int previousEnd = endTimeMs;
        startTimeMs = audioPlayer.getStartTimeMs();
        endTimeMs = audioPlayer.getEndTimeMs();
        // The notification is posted before playback starts, so the service is in the foreground
        // before the player begins.
        showNotification();

        if (path.equals(preparedPath)) {
            // Skips the seek when the new ayah starts exactly where the last one ended and audio
            // is still running, so back-to-back ayahs in one file play without a jump. Example:
            // previous end 12000, new start 12000 and continuing, so no seek. Skip and rewind
            // always seek, because they pass false for continuing.
            if (!(continuing && startTimeMs == previousEnd && mediaPlayer.isPlaying()))
                mediaPlayer.seekTo(Math.max(startTimeMs, 0));
            if (startPlaying(Math.max(startTimeMs, 0)))
                notifier.broadcastAyahChanged(audioRequest, audioPlayer.getState());
            return;
        }

        // Cleared first so that a failed load leaves no file marked as prepared.
        preparedPath = null;
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
        } else {
            // reset returns the existing player to its idle state, so setDataSource can be called
            // again without creating a new player.
            mediaPlayer.reset();
        }
        try {
            mediaPlayer.setDataSource(path);
        } catch (IOException e) {
            // A file that cannot be opened ends playback; later ayahs are not tried.
            Logger.error("iQuran Audio", "Cannot play " + path + ": " + e);
            stop();
            return;
        }
        // Playback continues in onPrepared. Until then the state is Preparing, which CONNECT
        // reports as the current ayah and togglePause ignores.
        playState = PlayState.Preparing;
        mediaPlayer.prepareAsync();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The path is recorded only after preparation succeeds, so playAyah takes its same-file
        // path only for a ready player.
        preparedPath = audioPlayer.getFilePath();
        // A start of 0 or -1 needs no seek, because a freshly prepared player is already at the
        // beginning.
        if (startTimeMs > 0)
            mp.seekTo(startTimeMs);
        if (startPlaying(Math.max(startTimeMs, 0)))
            notifier.broadcastAyahChanged(audioRequest, audioPlayer.getState());
    }

    /**
     * Takes audio focus unless it is held (or only lent for ducking), then plays from positionMs.
     * Without focus playback stops.
     */
    private boolean startPlaying(int positionMs) {
        // A duckable loss still counts as holding focus: playback goes on quietly and no new
        // request is made.
        if (focusState != FocusState.FOCUSED && focusState != FocusState.NO_FOCUS_TRANSIENT_CAN_DUCK) {
            // If focus is refused, everything stops instead of playing over another app; the false
            // result stops callers from broadcasting a change.
            if (!focusHelper.requestFocus(audioAttributes)) {
                stop();
                return false;
            }
            focusState = FocusState.FOCUSED;
        }
        // start is skipped when the player is already running, as in the continuous case in
        // playAyah.
        if (!mediaPlayer.isPlaying())
            mediaPlayer.start();
        playState = PlayState.Playing;
        // The end check is timed from positionMs, the point where playback is known to be.
        scheduleAyahEnd(positionMs);
        return true;
    }

    private void scheduleAyahEnd(int positionMs) {
        handler.removeCallbacks(ayahEndCheck);
        // With no window (end -1, or an end not after the start) no check is posted, and
        // onCompletion ends the ayah at the end of the file. Example: an end of 15000 from
        // position 3000 posts the check 12000 ms later; a position already past the end posts it
        // at once.
        if (endTimeMs > startTimeMs)
            handler.postDelayed(ayahEndCheck, Math.max(endTimeMs - positionMs, 0));
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // A completion that arrives while paused or preparing, or after the end check has already
        // moved on, is ignored.
        if (playState == PlayState.Playing)
            onAyahEnd();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.error("iQuran Audio", "MediaPlayer error " + what + ", " + extra);
        stop();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    private void onAyahEnd() {
        handler.removeCallbacks(ayahEndCheck);
        int sura = audioPlayer.getState().getSura();
        // Passing true for continuing allows playAyah's seamless path when the next ayah starts
        // where this one ended.
        moveOn(sura, audioPlayer.moveToNext(false), true);
    }

    private void togglePause() {
        if (playState == PlayState.Playing) {
            // A pause the user asked for must not be undone by a later focus gain.
            resumeOnFocusGain = false;
            pause();
        } else if (playState == PlayState.Paused) {
            resume();
        }
    }

    private void pause() {
        handler.removeCallbacks(ayahEndCheck);
        mediaPlayer.pause();
        playState = PlayState.Paused;
        notifier.broadcastStatus(audioRequest, STATUS_PAUSED);
    }

    private void resume() {
        // Resumes from where the player stopped and reschedules the end check for the time left in
        // the ayah.
        if (startPlaying(mediaPlayer.getCurrentPosition()))
            notifier.broadcastStatus(audioRequest, STATUS_PLAYING);
    }

    /**
     * Ends playback: releases the player and the focus, tells the surah screen, and removes the
     * notification with the service.
     */
    private void stop() {
        handler.removeCallbacks(ayahEndCheck);
        releasePlayer();
        focusHelper.abandonFocus(audioAttributes);
        // The focus state is reset here as well, so the next play asks for focus again.
        focusState = FocusState.NO_FOCUS;
        resumeOnFocusGain = false;
        playState = PlayState.Stopped;
        notifier.broadcastStatus(audioRequest, STATUS_STOPPED);
        // Clearing audioPlayer turns later SKIP and REWIND into no-ops; audioRequest is kept so
        // status broadcasts still name it.
        audioPlayer = null;
        notifiedSura = 0;
        // Passing true also removes the notification, and stopSelf then ends the service.
        stopForeground(true);
        stopSelf();
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // preparedPath is cleared even when there is no player, so playAyah never tries to reuse a
        // released one.
        preparedPath = null;
    }

    /**
     * Shows the media notification for the playing sura; PLAYBACK comes through
     * startForegroundService, so the first one makes this a foreground service.
     */
    private void showNotification() {
        int sura = audioPlayer.getState().getSura();
        // The notification is posted again only when the sura changes, so it stays the same while
        // ayahs of one sura play.
        if (sura == notifiedSura)
            return;
        notifiedSura = sura;
        startForeground(NOTIFICATION_ID, notifier.buildNotification(CHANNEL_ID, QuranUtils.getSurahName(sura),
                QuranUtils.getReciterName(audioRequest.getReciter())).build());
    }

    @Override
    public void onFocusGained() {
        focusState = FocusState.FOCUSED;
        // Full volume comes back after ducking.
        if (mediaPlayer != null)
            mediaPlayer.setVolume(1f, 1f);
        // Only a pause caused by a transient loss resumes; a pause the user chose stays in place.
        if (resumeOnFocusGain && playState == PlayState.Paused)
            resume();
        resumeOnFocusGain = false;
    }

    /**
     * Pauses on a loss of focus, and resumes once a transient loss ends; when it may duck, it plays
     * on at a lower volume.
     */
    @Override
    public void onFocusLost(boolean transientLoss, boolean canDuck) {
        // A duck keeps playing at DUCK_VOLUME and leaves resumeOnFocusGain untouched.
        if (canDuck) {
            focusState = FocusState.NO_FOCUS_TRANSIENT_CAN_DUCK;
            if (mediaPlayer != null)
                mediaPlayer.setVolume(DUCK_VOLUME, DUCK_VOLUME);
            return;
        }
        focusState = transientLoss ? FocusState.NO_FOCUS_TRANSIENT : FocusState.NO_FOCUS;
        if (playState == PlayState.Playing) {
            // After a permanent loss playback stays paused on a later gain; after a transient loss
            // onFocusGained resumes it.
            resumeOnFocusGain = transientLoss;
            pause();
        }
    }
}
