/*
 * Forwards system audio focus changes to the owning fragment: regaining focus resumes playback
 * unless the user paused it, and a permanent loss pauses it.
 */
package com.quadalix.iQuranCommon.Activities.Fragments;

import android.media.AudioManager;

import com.quadalix.iQuranCommon.IO.Log;

class SurahViewFragment$CustomAudioManager$FroyoAudioManager$1 implements AudioManager.OnAudioFocusChangeListener {
    private SurahViewFragment$CustomAudioManager$FroyoAudioManager owner;

    SurahViewFragment$CustomAudioManager$FroyoAudioManager$1(SurahViewFragment$CustomAudioManager$FroyoAudioManager manager) {
        owner = manager;
    }


    @Override
    public void onAudioFocusChange(int focusChange) {
        Log.debug("iQuran Audio", "Audio Focus Changed: " + focusChange);
        // Other focus codes, such as transient losses, are only logged.
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            if (!((SurahViewFragment) owner.fragment).userPaused) {
                ((SurahViewFragment) owner.fragment).resumeAudio();
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            ((SurahViewFragment) owner.fragment).pauseAudio();
        }
    }
}
