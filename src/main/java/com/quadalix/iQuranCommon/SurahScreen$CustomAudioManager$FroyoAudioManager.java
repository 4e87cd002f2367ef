/*
 * Requests and abandons audio focus through the system AudioManager obtained from the given
 * context. Both calls pass the same listener instance, created once in the constructor, so
 * abandoning releases the focus that was requested. The request asks for permanent focus on the
 * music stream, and both methods return the platform's result code.
 */
package com.quadalix.iQuranCommon;

import android.content.Context;
import android.media.AudioManager;

class SurahScreen$CustomAudioManager$FroyoAudioManager extends SurahScreen$CustomAudioManager {
		
	private AudioManager audioManager;
	private AudioManager.OnAudioFocusChangeListener focusListener;
	Context context;
	
	public SurahScreen$CustomAudioManager$FroyoAudioManager(Context context2) {
		this.context = context2;
		audioManager = (AudioManager)context2.getSystemService(Context.AUDIO_SERVICE);
		this.focusListener = new SurahScreen$CustomAudioManager$FroyoAudioManager$1(this);
	}

	@Override
	public final int abandonAudioFocus() {
		return audioManager.abandonAudioFocus(this.focusListener);
	}

	@Override
	public final int requestAudioFocus() {
		return audioManager.requestAudioFocus(this.focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	}

}
