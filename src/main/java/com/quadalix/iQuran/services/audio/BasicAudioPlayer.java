/*
 * Steps through a sura one ayah at a time for an AudioRequest, handling per-ayah repeats, ayah
 * groups and what happens when a group or sura ends. It maps each position to a per-ayah file
 * under the old audio folder. Each step replaces the current AudioPlayState with a new copy.
 * setRequest can swap the request at any time; the new one takes effect on the next step without
 * resetting the position. Subclasses override onSuraChanged and the file and time methods to play
 * from other file layouts.
 */
package com.quadalix.iQuran.services.audio;

import com.quadalix.iQuran.bookmarks.StorageManager;
import com.quadalix.iQuran.iQuran;
import com.quadalix.iQuran.util.QuranUtils;

import java.io.File;

import kotlin.NoWhenBranchMatchedException;

public class BasicAudioPlayer implements AudioPlayer {
    private final File oldAudioDir;
    private AudioRequest request;
    private AudioPlayState state;

    public BasicAudioPlayer(AudioRequest initialAudioRequest) {
        File iQuranOldStyleAudioFolder = StorageManager.getAudioDir(iQuran.getInstance());
        this.oldAudioDir = iQuranOldStyleAudioFolder;
        this.request = initialAudioRequest;
        int startSura = initialAudioRequest.getStartSura();
        int startAyah = initialAudioRequest.getStartAyah();
        // Suras 1 and 9 start at ayah 1 instead of a basmallah at ayah 0
        if (startAyah == 0 && (startSura == 1 || startSura == 9)) {
            startAyah = 1;
        }
        int startSura2 = initialAudioRequest.getStartSura();
        boolean playBasmallah = startAyah == 0;
        // Mask 24 zeroes both counters; playBasmallah is true only when the start stays at ayah 0.
        AudioPlayState playState = new AudioPlayState(startSura2, startAyah, playBasmallah, 0, 0, 24, null);
        this.state = playState;
    }

    private final boolean isRepeatComplete() {
        int groupSize = this.request.getGroupSize();
        // With groupSize 0 this is never true, so no group limit applies.
        return groupSize > 0 && this.state.getAyahsPlayed() == groupSize;
    }

    /**
     * Returns whether playback continues; both continuing branches reset the two counters to 0.
     */
    private final boolean applyGroupEndBehavior() {
        switch (this.request.getGroupEndBehavior()) {
            case PLAY_NEXT_SURA:
                int sura = this.state.getSura();
                // Wraps from 114 to 1. The next sura starts at its basmallah (ayah 0), except
                // suras 1 and 9, which start at 1.
                int nextSura = sura >= 114 ? 1 : sura + 1;
                int firstAyah = 1;
                if (nextSura != 1 && nextSura != 9) {
                    firstAyah = 0;
                }
                this.state = this.state.copy(nextSura, firstAyah, firstAyah == 0, 0, 0);
                // Called after the state update, so an override such as AudioPartPlayer's sees the
                // new sura when it reloads its data.
                onSuraChanged(nextSura);
                return true;
            case REPEAT:
                int startSura = this.request.getStartSura();
                int startAyah = this.request.getStartAyah();
                // Without a group, the start sura restarts from its beginning rather than from
                // startAyah; with a group, playback returns to startAyah.
                boolean noGroup = this.request.getGroupSize() == 0;
                if (noGroup && (startSura == 1 || startSura == 9)) {
                    startAyah = 1;
                } else if (noGroup) {
                    startAyah = 0;
                }
                this.state = this.state.copy(startSura, startAyah, startAyah == 0, 0, 0);
                return true;
            case STOP:
                // Leaves the state unchanged; moveToNext passes the false on.
                return false;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    private final boolean isBeforeRequestEnd() {
        return this.state.getTimesAyahPlayed() < this.request.getAyahRepeatCount();
    }

    /**
     * True once the current ayah's repeats are used up and the group still has room, meaning the
     * next step moves to a new ayah.
     */
    private final boolean isWithinGroup() {
        return !isBeforeRequestEnd() && !isRepeatComplete();
    }

    protected void onSuraChanged(int sura) {
    }

    @Override
    public void setRequest(AudioRequest audioRequest) {
        // The position is kept; the new repeat count, group size and end behaviour apply from the
        // next moveToNext.
        this.request = audioRequest;
    }

    @Override
    public String getFilePath() {
        int sura = this.state.getSura();
        int ayahNumber = this.state.getAyahNumber();
        // Files of suras 1 and 9 are numbered from 0
        if ((sura == 1 || sura == 9) && ayahNumber > 0) {
            ayahNumber--;
        }
        String suraPart = QuranUtils.formatNumber(sura);
        String ayahPart = QuranUtils.formatNumber(ayahNumber);
        File file = new File(this.oldAudioDir, this.request.getReciter() + "/" + sura + "/" + suraPart + ayahPart + ".dat");
        String path = file.getPath();
        return path;
    }

    @Override
    public int getStartTimeMs() {
        // Each ayah has its own file, so no offset applies and -1 marks no bound.
        return -1;
    }

    @Override
    public boolean rewindAyah() {
        // Moves back one ayah only if that lands above 0, so it never steps into the basmallah:
        // from ayah 2 it goes to 1, and from ayah 1 nothing changes. Mask 21 keeps sura,
        // playBasmallah and ayahsPlayed and clears timesAyahPlayed; the result is true either way.
        int ayahNumber = this.state.getAyahNumber() - 1;
        if (ayahNumber > 0) {
            this.state = AudioPlayState.copy$default(this.state, 0, ayahNumber, false, 0, 0, 21, null);
        }
        return true;
    }

    @Override
    public boolean moveToNext(boolean skip) {
        int step = 0;
        if (!(skip || isWithinGroup())) {
            // Outside the group with no repeats left can only mean the group is full, so the group
            // end behaviour decides.
            if (!isBeforeRequestEnd()) {
                if (isRepeatComplete()) {
                    step = applyGroupEndBehavior() ? 1 : 0;
                }
                return step != 0;
            }
            // Repeats the same ayah: mask 23 keeps sura, ayah, playBasmallah and ayahsPlayed and
            // only bumps timesAyahPlayed.
            this.state = AudioPlayState.copy$default(this.state, 0, 0, false, this.state.getTimesAyahPlayed() + 1, 0, 23, null);
        } else {
            // Past the last ayah the sura has ended, so the group end behaviour applies whether or
            // not the group is full.
            if (this.state.getAyahNumber() + 1 > QuranUtils.getAyahCount(this.state.getSura())) {
                return applyGroupEndBehavior();
            }
            AudioPlayState audioPlayState = this.state;
            int ayahNumber = audioPlayState.getAyahNumber() + 1;
            int ayahsPlayed = this.state.getAyahsPlayed();
            // Leaving the basmallah or skipping does not count toward the group, so only ordinary
            // steps between ayahs fill it.
            if (!(this.state.getAyahNumber() == 0 || skip)) {
                step = 1;
            }
            // Mask 1 keeps the sura; the ayah advances, timesAyahPlayed resets to 0 and
            // playBasmallah clears.
            this.state = AudioPlayState.copy$default(audioPlayState, 0, ayahNumber, false, 0, ayahsPlayed + step, 1, null);
        }
        return true;
    }

    @Override
    public int getEndTimeMs() {
        return -1;
    }

    @Override
    public AudioPlayState getState() {
        return this.state;
    }
}
