/*
 * Defines the position-stepping contract that playback drives, plus a factory that picks the
 * implementation from what is stored on disk.
 */
package com.quadalix.iQuran.services.audio;

import com.quadalix.iQuran.iQuran;
import com.quadalix.iQuran.util.AudioFiles;

public interface AudioPlayer {
    public static final AudioPlayerFactory factory = AudioPlayerFactory.INSTANCE;

    AudioPlayState getState();

    void setRequest(AudioRequest audioRequest);

    /**
     * Returns false when playback should end, as a STOP group behaviour does in BasicAudioPlayer.
     */
    boolean moveToNext(boolean skip);

    /**
     * Start and end times are in milliseconds; -1 means no bound, as in BasicAudioPlayer.
     */
    int getStartTimeMs();

    String getFilePath();

    int getEndTimeMs();

    boolean rewindAyah();

    public static final class AudioPlayerDefaults {
        /**
         * Bit 1 of mask makes skip default to false; any non-null obj throws instead.
         */
        public static boolean moveToNext$default(AudioPlayer audioPlayer, boolean skip, int mask, Object obj) {
            if (obj == null) {
                if ((mask & 1) != 0) {
                    skip = false;
                }
                return audioPlayer.moveToNext(skip);
            }
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: moveToNext");
        }
    }

    public static final class AudioPlayerFactory {
        static final AudioPlayerFactory INSTANCE = new AudioPlayerFactory();

        private AudioPlayerFactory() {
        }

        public final AudioPlayer createPlayer(AudioRequest audioRequest) {
            // Only the start sura is checked, so a later move to another sura keeps the same
            // player type.
            if (AudioFiles.hasAudioFile(audioRequest.getReciter(), audioRequest.getStartSura(), iQuran.getInstance())) {
                return new AudioPartPlayer(audioRequest);
            }
            return new BasicAudioPlayer(audioRequest);
        }
    }
}
