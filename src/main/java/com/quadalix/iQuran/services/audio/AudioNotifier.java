package com.quadalix.iQuran.services.audio;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.quadalix.iQuran.R;
import com.quadalix.iQuran.screens.surah.SurahViewActivity;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Sends local broadcasts for ayah, sura and status changes. Builds the media notification whose
 * actions start AudioService.
 */
public final class AudioNotifier {
    private final Context context;
    private final LocalBroadcastManager broadcastManager;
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


    public AudioNotifier(Context context2) {
        this.context = context2;
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this.context);
        this.broadcastManager = manager;
    }

    public final void broadcastAyahChanged(AudioRequest audioRequest, AudioPlayState audioPlayState) {
        int sura = audioPlayState.getSuraNumber();
        int ayah = audioPlayState.getAyah();
        Intent intent = new Intent("com.quadalix.iQuran.audio.AyahChanged");
        // Receivers read these extras by key; "versesPlayed" carries ayahsPlayed.
        intent.putExtra("status", 1);
        intent.putExtra("sura", sura);
        intent.putExtra("ayah", ayah);
        intent.putExtra("timesAyahPlayed", audioPlayState.getTimesAyahPlayed());
        intent.putExtra("versesPlayed", audioPlayState.getAyahsPlayed());
        // Stored as a Serializable extra.
        intent.putExtra("request", audioRequest);
        this.broadcastManager.sendBroadcast(intent);
    }

    public final void broadcastSuraChanged(AudioPlayState audioPlayState) {
        int sura = audioPlayState.getSuraNumber();
        int ayah = audioPlayState.getAyah();
        Intent intent = new Intent("com.quadalix.iQuran.audio.SuraChanged");
        intent.putExtra("sura", sura);
        intent.putExtra("ayah", ayah);
        this.broadcastManager.sendBroadcast(intent);
    }

    public final void broadcastStatus(AudioRequest audioRequest, int status) {
        Intent intent = new Intent("com.quadalix.iQuran.audio.AudioStatusUpdate");
        intent.putExtra("status", status);
        intent.putExtra("request", audioRequest);
        this.broadcastManager.sendBroadcast(intent);
    }

    private final PendingIntent createContentIntent() {
        Context applicationContext = this.context.getApplicationContext();
        // 134217728 is PendingIntent.FLAG_UPDATE_CURRENT, so an existing matching PendingIntent
        // keeps its identity but takes the new extras.
        PendingIntent activity = PendingIntent.getActivity(applicationContext, 0, new Intent(applicationContext, SurahViewActivity.class), 134217728);
        return activity;
    }

    private final Intent createServiceIntent(String action) {
        Intent intent = new Intent(this.context, AudioService.class);
        intent.setAction(action);
        return intent;
    }

    public final NotificationCompat.Builder buildNotification(String channel, String audioTitle, String audioSubtitle) {
        NotificationCompat.Builder builder = this.notificationBuilder;
        if (builder == null) {
            builder = new NotificationCompat.Builder(this.context, channel);
        }
        // Setup runs only on the first call. Later calls reuse the cached builder, ignore channel,
        // and only update title and subtitle.
        if (this.notificationBuilder == null) {
            PendingIntent createContentIntent = createContentIntent();
            Intent createServiceIntent = createServiceIntent("com.quadalix.iQuran.action.REWIND");
            Intent createServiceIntent2 = createServiceIntent("com.quadalix.iQuran.action.PAUSE");
            Intent createServiceIntent3 = createServiceIntent("com.quadalix.iQuran.action.SKIP");
            // Each action gets its own request code: 1 rewind, 2 pause, 3 skip. Note that service2
            // is skip and service3 is pause.
            PendingIntent service = PendingIntent.getService(this.context, 1, createServiceIntent, 134217728);
            PendingIntent service2 = PendingIntent.getService(this.context, 3, createServiceIntent3, 134217728);
            PendingIntent service3 = PendingIntent.getService(this.context, 2, createServiceIntent2, 134217728);
            builder.setOngoing(true);
            builder.setContentIntent(createContentIntent);
            builder.setSmallIcon((int) R.drawable.icon);
            builder.setVisibility(1);
            // Actions are added in the order previous, pause, next, so they sit at positions 0, 1
            // and 2.
            builder.addAction(R.drawable.sura_play_rr, this.context.getString(R.string.previous), service);
            builder.addAction(R.drawable.sura_play_pause, this.context.getString(R.string.pause), service3);
            builder.addAction(R.drawable.sura_play_ff, this.context.getString(R.string.next), service2);
            builder.setShowWhen(false);
            builder.setWhen(0L);
            android.support.v4.media.app.NotificationCompat.MediaStyle style = new android.support.v4.media.app.NotificationCompat.MediaStyle();
            style.setShowActionsInCompactView(0, 1, 2);
            builder.setStyle(style);
            this.notificationBuilder = builder;
        }
        // Runs on every call, so even the cached builder shows the latest title and subtitle.
        builder.setContentTitle((CharSequence) audioTitle);
        builder.setTicker(audioTitle);
        builder.setContentText((CharSequence) audioSubtitle);
        this.notificationBuilder = builder;
        return builder;
    }
}
