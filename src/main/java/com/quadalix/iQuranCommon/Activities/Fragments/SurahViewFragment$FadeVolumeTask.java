/*
 * Fades a media player's volume in from silence to full over about one second. The constructor
 * schedules the task itself on a new Timer, and each run sets both channels to step / steps and
 * then advances step until it passes steps.
 */
package com.quadalix.iQuranCommon.Activities.Fragments;

import android.media.MediaPlayer;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

class SurahViewFragment$FadeVolumeTask extends TimerTask {
    private static int reservedOne = 1;
    private MediaPlayer player;
    private int step = 0;
    private int steps;
    private int unusedCounter;
    private SurahViewFragment outerFragment;
    private ReentrantLock volumeLock;
    private static boolean fadeEnabled = true;
    private static int unusedStatic;

    public SurahViewFragment$FadeVolumeTask(MediaPlayer mediaPlayer) {
        this.player = mediaPlayer;
        steps = 25;
        if (steps == 0) {
            steps = 1;
        }
        Timer timer = new Timer();
        // 1000 / 25 gives a 40 ms period, so 26 runs set volume 0.0, 0.04, and so on up to 1.0.
        timer.scheduleAtFixedRate(this, 0, 1000 / steps);
    }


    @Override
    public void run() {
        int k = step;
        float vol = 1.0f * ((float) step / steps);
        try {
            if (player != null)
                player.setVolume(vol, vol);
        } catch (Exception x) {
        }
        // The run that sets full volume cancels the task; errors from the player are ignored so a
        // released player does not stop the timer thread.
        if (step >= steps) {
            cancel();
        }
        step++;
    }

    private static void noOpOne() {
    }

    private static void noOpTwo() {
    }

    private static void noOpThree() {
    }

    private static void noOpFour() {
    }
}
