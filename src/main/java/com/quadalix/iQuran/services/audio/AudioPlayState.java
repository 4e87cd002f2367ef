/*
 * Immutable snapshot of a playback position. It holds the sura, the ayah, whether the basmallah is
 * due, how often the current ayah has repeated and how many ayahs of the current group have
 * played. Players never change it in place; they swap in copies made with copy or copy$default. A
 * state handed to AudioNotifier therefore keeps the values it was sent with.
 */
package com.quadalix.iQuran.services.audio;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class AudioPlayState {
    private final int sura;
    /**
     * 0 stands for the basmallah; in suras 1 and 9 the players start at 1 instead.
     */
    private final int ayah;
    private final boolean playBasmallah;
    private final int timesAyahPlayed;
    private final int ayahsPlayed;

    public AudioPlayState(int sura, int ayah, boolean playBasmallah, int timesAyahPlayed, int ayahsPlayed) {
        this.sura = sura;
        this.ayah = ayah;
        this.playBasmallah = playBasmallah;
        this.timesAyahPlayed = timesAyahPlayed;
        this.ayahsPlayed = ayahsPlayed;
    }

    /**
     * Returns the same field as getAyah; getSura and getSuraNumber are likewise two names for one
     * field.
     */
    public final int getAyahNumber() {
        return this.ayah;
    }

    public final int getAyahsPlayed() {
        return this.ayahsPlayed;
    }

    public final int getSura() {
        return this.sura;
    }

    public final int getTimesAyahPlayed() {
        return this.timesAyahPlayed;
    }

    // Bits 8 and 16 of mask reset timesAyahPlayed and ayahsPlayed to 0
    public AudioPlayState(int sura, int ayah, boolean playBasmallah, int timesAyahPlayed, int ayahsPlayed, int mask, DefaultConstructorMarker marker) {
        this(sura, ayah, playBasmallah, (mask & 8) != 0 ? 0 : timesAyahPlayed, (mask & 16) != 0 ? 0 : ayahsPlayed);
    }

    // Each bit set in mask keeps the matching value of audioPlayState instead of the argument
    public static AudioPlayState copy$default(AudioPlayState audioPlayState, int sura, int ayah, boolean playBasmallah, int timesAyahPlayed, int ayahsPlayed, int mask, Object obj) {
        if ((mask & 1) != 0) {
            sura = audioPlayState.sura;
        }
        if ((mask & 2) != 0) {
            ayah = audioPlayState.ayah;
        }
        if ((mask & 4) != 0) {
            playBasmallah = audioPlayState.playBasmallah;
        }
        if ((mask & 8) != 0) {
            timesAyahPlayed = audioPlayState.timesAyahPlayed;
        }
        if ((mask & 16) != 0) {
            ayahsPlayed = audioPlayState.ayahsPlayed;
        }
        return audioPlayState.copy(sura, ayah, playBasmallah, timesAyahPlayed, ayahsPlayed);
    }

    public final int getSuraNumber() {
        return this.sura;
    }

    public final AudioPlayState copy(int sura, int ayah, boolean playBasmallah, int timesAyahPlayed, int ayahsPlayed) {
        return new AudioPlayState(sura, ayah, playBasmallah, timesAyahPlayed, ayahsPlayed);
    }

    public final int getAyah() {
        return this.ayah;
    }

    /**
     * Equal only when all five fields match, so two states at the same ayah with different
     * counters are not equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            boolean same = true;
            if (!(obj instanceof AudioPlayState)) {
                return false;
            }
            AudioPlayState audioPlayState = (AudioPlayState) obj;
            if (!(this.sura == audioPlayState.sura && this.ayah == audioPlayState.ayah && this.playBasmallah == audioPlayState.playBasmallah && this.timesAyahPlayed == audioPlayState.timesAyahPlayed && this.ayahsPlayed == audioPlayState.ayahsPlayed)) {
                same = false;
            }
            return same;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Chains every field with the multiplier 31, counting playBasmallah as 1 or 0, so equal
        // states give equal hashes.
        int result = ((this.sura * 31) + this.ayah) * 31;
        boolean basmallah = this.playBasmallah;
        if (basmallah) {
            basmallah = true;
        }
        return ((((result + (basmallah ? 1 : 0)) * 31) + this.timesAyahPlayed) * 31) + this.ayahsPlayed;
    }

    @Override
    public String toString() {
        return "AudioPlayState(sura=" + this.sura + ", ayah=" + this.ayah + ", playBasmallah=" + this.playBasmallah + ", timesAyahPlayed=" + this.timesAyahPlayed + ", ayahsPlayed=" + this.ayahsPlayed + ")";
    }
}
