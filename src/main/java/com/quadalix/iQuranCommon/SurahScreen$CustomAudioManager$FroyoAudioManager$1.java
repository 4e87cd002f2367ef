/*
 * Reacts to audio focus changes for the reading screen. Regaining full focus resumes playback
 * unless the user paused it, a permanent loss pauses it, and any other change, such as a transient
 * loss, is only logged. owner's context must be a SurahScreen for the casts to hold.
 */
package com.quadalix.iQuranCommon;

import android.media.AudioManager;
import android.util.Log;

class SurahScreen$CustomAudioManager$FroyoAudioManager$1 implements AudioManager.OnAudioFocusChangeListener {

	SurahScreen$CustomAudioManager$FroyoAudioManager$1(SurahScreen$CustomAudioManager$FroyoAudioManager owner2) {
		this.owner = owner2;
	}

	private SurahScreen$CustomAudioManager$FroyoAudioManager owner;
	
	public void onAudioFocusChange(int focusChange) {			
		 Log.d("iQuran Audio", "Audio Focus Changed: "+focusChange);
		if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
			if(!((SurahScreen) owner.context).userPaused) {
				((SurahScreen) owner.context).resumePlayback();
			} 
		} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
			((SurahScreen) owner.context).pausePlayback();
		}
	}
	
}
