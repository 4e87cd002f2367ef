/*
 * Sends the audio service's progress to the rest of the app and builds its media notification. The
 * three broadcast methods wrap play state and the current AudioRequest into intents sent through a
 * LocalBroadcastManager, so only receivers in this process get them. buildNotification creates one
 * NotificationCompat.Builder on its first call and keeps it. That call wires rewind, pause and
 * skip buttons, each starting AudioService with its own action string. Later calls reuse the same
 * builder and only change its title and text.
 */
package com.quadalix.iQuran.services.audio;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.quadalix.iQuran.R;
import com.quadalix.iQuran.screens.surah.SurahViewActivity;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class AudioNotifier {
    /**
     * Used to build intents and to look up strings; the content intent uses its application
     * context instead.
     */
    private final Context context;
    private final LocalBroadcastManager broadcastManager;
    /**
     * Null until the first buildNotification call, then the same builder for the life of this
     * object.
     */
    private NotificationCompat.Builder notificationBuilder;

    static {
        new PrivateConstructorTag(null);
    }

    public static final class PrivateConstructorTag {
        private PrivateConstructorTag() {
        }

        public PrivateConstructorTag(DefaultConstructorMarker marker) {
            this();
        }
    }


    public AudioNotifier(Context context) {
        this.context = context;
        this.broadcastManager = LocalBroadcastManager.getInstance(this.context);
    }

    /**
     * Tells listeners the ayah moved on. It carries the new position, both play counters and the
     * request, with status fixed at 1; ayahsPlayed goes out under the key versesPlayed.
     */
    public final void broadcastAyahChanged(AudioRequest audioRequest, AudioPlayState audioPlayState) {
        int sura = audioPlayState.getSuraNumber();
        int ayah = audioPlayState.getAyah();
        Intent intent = new Intent("com.quadalix.iQuran.audio.AyahChanged");
        intent.putExtra("status", 1);
        intent.putExtra("sura", sura);
        intent.putExtra("ayah", ayah);
        intent.putExtra("timesAyahPlayed", audioPlayState.getTimesAyahPlayed());
        intent.putExtra("versesPlayed", audioPlayState.getAyahsPlayed());
        // AudioRequest is Serializable, so the Serializable overload of putExtra carries it.
        intent.putExtra("request", audioRequest);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * Sends only the position, without counters, request or status.
     */
    public final void broadcastSuraChanged(AudioPlayState audioPlayState) {
        int sura = audioPlayState.getSuraNumber();
        int ayah = audioPlayState.getAyah();
        Intent intent = new Intent("com.quadalix.iQuran.audio.SuraChanged");
        intent.putExtra("sura", sura);
        intent.putExtra("ayah", ayah);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * The status value is passed through unchanged; this class does not interpret it.
     */
    public final void broadcastStatus(AudioRequest audioRequest, int status) {
        Intent intent = new Intent("com.quadalix.iQuran.audio.AudioStatusUpdate");
        intent.putExtra("status", status);
        intent.putExtra("request", audioRequest);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * Uses request code 0 and an intent with no extras, so every call resolves to the same
     * PendingIntent, which opens SurahViewActivity when the notification is tapped.
     */
    private final PendingIntent createContentIntent() {
        Context applicationContext = this.context.getApplicationContext();
        // An existing matching PendingIntent keeps its identity but takes the new extras.
        return PendingIntent.getActivity(applicationContext, 0, new Intent(applicationContext, SurahViewActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Builds explicit intents to AudioService that differ only in their action string.
     */
    private final Intent createServiceIntent(String action) {
        Intent intent = new Intent(this.context, AudioService.class);
        intent.setAction(action);
        return intent;
    }

    /**
     * The channel only matters on the first call, when the builder is created; on later calls it
     * is ignored.
     */
    public final NotificationCompat.Builder buildNotification(String channel, String audioTitle, String audioSubtitle) {
        NotificationCompat.Builder builder = this.notificationBuilder;
        if (builder == null) {
            builder = new NotificationCompat.Builder(this.context, channel);
        }
        // First-time setup adds buttons, style and flags only once, so repeated calls don't stack
        // duplicate actions.
        if (this.notificationBuilder == null) {
            Intent rewindIntent = createServiceIntent("com.quadalix.iQuran.action.REWIND");
            Intent pauseIntent = createServiceIntent("com.quadalix.iQuran.action.PAUSE");
            Intent skipIntent = createServiceIntent("com.quadalix.iQuran.action.SKIP");
            // Each action gets its own request code: 1 rewind, 2 pause, 3 skip.
            PendingIntent rewind = PendingIntent.getService(this.context, 1, rewindIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent skip = PendingIntent.getService(this.context, 3, skipIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent pause = PendingIntent.getService(this.context, 2, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // An ongoing notification cannot be swiped away by the user.
            builder.setOngoing(true);
            builder.setContentIntent(createContentIntent());
            builder.setSmallIcon(R.drawable.icon);
            // Public visibility shows the full content on a lock screen.
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            builder.addAction(R.drawable.sura_play_rr, this.context.getString(R.string.previous), rewind);
            builder.addAction(R.drawable.sura_play_pause, this.context.getString(R.string.pause), pause);
            builder.addAction(R.drawable.sura_play_ff, this.context.getString(R.string.next), skip);
            // No timestamp is shown, and the notification time is pinned to 0.
            builder.setShowWhen(false);
            builder.setWhen(0L);
            android.support.v4.media.app.NotificationCompat.MediaStyle style = new android.support.v4.media.app.NotificationCompat.MediaStyle();
            // Indices follow the addAction order above: 0 rewind, 1 pause, 2 skip. Reordering the
            // addAction calls changes which buttons appear in compact view.
            style.setShowActionsInCompactView(0, 1, 2);
            builder.setStyle(style);
            this.notificationBuilder = builder;
        }
        // Runs on every call, so the returned builder always carries the latest title, ticker and
        // subtitle; the caller still has to post it.
        builder.setContentTitle(audioTitle);
        builder.setTicker(audioTitle);
        builder.setContentText(audioSubtitle);
        this.notificationBuilder = builder;
        return builder;
    }
}
