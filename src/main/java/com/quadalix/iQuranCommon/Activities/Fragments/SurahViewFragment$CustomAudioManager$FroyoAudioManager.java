/*
 * Requests and abandons music-stream audio focus through the system AudioManager for one fragment,
 * using a single listener made at construction that passes focus changes back to that fragment.
 */
package com.quadalix.iQuranCommon.Activities.Fragments;

import android.content.Context;
import android.media.AudioManager;

import com.actionbarsherlock.app.SherlockFragment;
import com.quadalix.iQuranCommon.QuranContext;

class SurahViewFragment$CustomAudioManager$FroyoAudioManager extends SurahViewFragment$CustomAudioManager {
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener focusListener;
    SherlockFragment fragment;

    public SurahViewFragment$CustomAudioManager$FroyoAudioManager(SherlockFragment fragment) {
        super();
        this.fragment = fragment;
        audioManager = (AudioManager) QuranContext.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // The same listener instance has to reach abandonAudioFocus, since the system matches the
        // earlier request by listener.
        focusListener = new SurahViewFragment$CustomAudioManager$FroyoAudioManager$1(this);
    }

    @Override
    public final int requestFocus() {
        // Returns the AudioManager result code, such as AUDIOFOCUS_REQUEST_GRANTED.
        return audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    @Override
    public final int abandonFocus() {
        return audioManager.abandonAudioFocus(focusListener);
    }
}
