/*
 * Immutable description of what the user asked to hear. It holds where to start, which reciter,
 * how often each ayah repeats, how large a group is and what happens when a group or sura ends. It
 * is Serializable so AudioNotifier can put it into broadcast intents. BasicAudioPlayer reads it on
 * every step, while AudioPlayState tracks the moving position.
 */
package com.quadalix.iQuran.services.audio;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class AudioRequest implements Serializable {
    private final int startSura;
    private final int startAyah;
    private final int reciter;
    /**
     * Extra plays per ayah. BasicAudioPlayer replays an ayah while timesAyahPlayed is below this,
     * so 2 means three plays in all.
     */
    private final int ayahRepeatCount;
    /**
     * Ayahs per group. 0 means no group limit, so only the end of the sura triggers
     * groupEndBehavior.
     */
    private final int groupSize;
    /**
     * BasicAudioPlayer switches on this value, so it must be non-null by the time a group or sura
     * ends.
     */
    private final GroupEndBehavior groupEndBehavior;

    public AudioRequest(int startSura, int startAyah, int reciter, int ayahRepeatCount, int groupSize, GroupEndBehavior groupEndBehavior) {
        this.startSura = startSura;
        this.startAyah = startAyah;
        this.reciter = reciter;
        this.ayahRepeatCount = ayahRepeatCount;
        this.groupSize = groupSize;
        this.groupEndBehavior = groupEndBehavior;
    }

    public final int getAyahRepeatCount() {
        return this.ayahRepeatCount;
    }

    public final GroupEndBehavior getGroupEndBehavior() {
        return this.groupEndBehavior;
    }

    public final int getGroupSize() {
        return this.groupSize;
    }

    public final int getReciter() {
        return this.reciter;
    }

    public final int getStartAyah() {
        return this.startAyah;
    }

    public final int getStartSura() {
        return this.startSura;
    }

    // Each bit set in mask keeps the matching value of audioRequest instead of the argument
    public static AudioRequest copy$default(AudioRequest audioRequest, int startSura, int startAyah, int reciter, int ayahRepeatCount, int groupSize, GroupEndBehavior groupEndBehavior, int mask, Object obj) {
        if ((mask & 1) != 0) {
            startSura = audioRequest.startSura;
        }
        if ((mask & 2) != 0) {
            startAyah = audioRequest.startAyah;
        }
        if ((mask & 4) != 0) {
            reciter = audioRequest.reciter;
        }
        if ((mask & 8) != 0) {
            ayahRepeatCount = audioRequest.ayahRepeatCount;
        }
        if ((mask & 16) != 0) {
            groupSize = audioRequest.groupSize;
        }
        if ((mask & 32) != 0) {
            groupEndBehavior = audioRequest.groupEndBehavior;
        }
        return audioRequest.copy(startSura, startAyah, reciter, ayahRepeatCount, groupSize, groupEndBehavior);
    }

    public final AudioRequest copy(int startSura, int startAyah, int reciter, int ayahRepeatCount, int groupSize, GroupEndBehavior groupEndBehavior) {
        return new AudioRequest(startSura, startAyah, reciter, ayahRepeatCount, groupSize, groupEndBehavior);
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof AudioRequest)) {
                return false;
            }
            AudioRequest audioRequest = (AudioRequest) obj;
            // Intrinsics.areEqual compares groupEndBehavior while tolerating null on either side.
            if (this.startSura == audioRequest.startSura && this.startAyah == audioRequest.startAyah && this.reciter == audioRequest.reciter && this.ayahRepeatCount == audioRequest.ayahRepeatCount && this.groupSize == audioRequest.groupSize && Intrinsics.areEqual(this.groupEndBehavior, audioRequest.groupEndBehavior)) {
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Chains the five int fields with the multiplier 31; a null groupEndBehavior adds 0,
        // matching how equals treats it.
        int result = ((((((((this.startSura * 31) + this.startAyah) * 31) + this.reciter) * 31) + this.ayahRepeatCount) * 31) + this.groupSize) * 31;
        GroupEndBehavior groupEndBehavior2 = this.groupEndBehavior;
        return result + (groupEndBehavior2 != null ? groupEndBehavior2.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "AudioRequest(startSura=" + this.startSura + ", startAyah=" + this.startAyah + ", reciter=" + this.reciter + ", ayahRepeatCount=" + this.ayahRepeatCount + ", groupSize=" + this.groupSize + ", groupEndBehavior=" + this.groupEndBehavior + ")";
    }
}
