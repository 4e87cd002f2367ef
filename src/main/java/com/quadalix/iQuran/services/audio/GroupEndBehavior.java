package com.quadalix.iQuran.services.audio;

/**
 * What BasicAudioPlayer does when a group or sura ends.
 */
public enum GroupEndBehavior {
    STOP,
    PLAY_NEXT_SURA,
    REPEAT
}
