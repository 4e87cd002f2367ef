/*
 * Abstract audio-focus contract whose methods return the platform's result code.
 */
package com.quadalix.iQuranCommon;

public abstract class SurahScreen$CustomAudioManager {
		public abstract int abandonAudioFocus();

		public abstract int requestAudioFocus();
	}
