/*
 * Plays ayahs from part files, where several ayahs share one .dat file and each ayah is a time
 * range inside it. It reuses BasicAudioPlayer's position logic and only replaces where the audio
 * comes from. A list of AudioPartMeta entries for the current sura maps each ayah to its part file
 * and start time. The list is loaded at construction and reloaded through the onSuraChanged hook.
 */
package com.quadalix.iQuran.services.audio;

import com.quadalix.iQuran.bookmarks.StorageManager;
import com.quadalix.iQuran.data.model.AudioPartMeta;
import com.quadalix.iQuran.iQuran;
import com.quadalix.iQuran.util.AudioFiles;
import com.quadalix.iQuran.util.QuranUtils;

import java.io.File;
import java.util.ArrayList;

public final class AudioPartPlayer extends BasicAudioPlayer {
    private final File audioDir;
    /**
     * Entry i belongs to ayah i, except in suras 1 and 9, where it belongs to ayah i+1.
     */
    private ArrayList<AudioPartMeta> parts;
    private final int reciter;

    public AudioPartPlayer(AudioRequest initialAudioRequest) {
        super(initialAudioRequest);
        this.reciter = initialAudioRequest.getReciter();
        File audioV2Dir = StorageManager.getAudioV2Dir(iQuran.getInstance());
        this.audioDir = audioV2Dir;
        this.parts = AudioFiles.loadAudioParts(initialAudioRequest.getStartSura(), this.reciter, iQuran.getInstance());
    }

    @Override
    protected void onSuraChanged(int sura) {
        super.onSuraChanged(sura);
        this.parts = AudioFiles.loadAudioParts(sura, this.reciter, iQuran.getInstance());
    }

    @Override
    public int getStartTimeMs() {
        AudioPlayState state = getState();
        int sura = state.getSura();
        int ayahNumber = state.getAyahNumber();
        // Example: sura 2 ayah 5 reads entry 5, while sura 9 ayah 5 reads entry 4. BeginsAt is
        // scaled by 1000 into milliseconds.
        if (!(ayahNumber <= 0 || (sura != 1 && sura != 9))) {
            ayahNumber--;
        }
        return (int) (parts.get(ayahNumber).BeginsAt * 1000);
    }

    @Override
    public String getFilePath() {
        AudioPlayState state = getState();
        int sura = state.getSura();
        int ayahNumber = state.getAyahNumber();
        if (!(ayahNumber <= 0 || (sura != 1 && sura != 9))) {
            ayahNumber--;
        }
        // The entry supplies the part number, giving a path of the form
        // audioDir/folder/sura/formattedSura-formattedPart.dat.
        int partNumber = parts.get(ayahNumber).PartNumber;
        String suraPart = QuranUtils.formatNumber(sura);
        String partName = QuranUtils.formatPartNumber(partNumber);
        File file = new File(this.audioDir, AudioFiles.resolveFolderId(this.reciter, sura, iQuran.getInstance()) + "/" + sura + "/" + suraPart + "-" + partName + ".dat");
        return file.getPath();
    }

    @Override
    public int getEndTimeMs() {
        AudioPlayState state = getState();
        int sura = state.getSura();
        int ayahNumber = state.getAyahNumber();
        int i = -1;
        int offset = 0;
        if (ayahNumber > 0 && (sura == 1 || sura == 9)) {
            offset = -1;
        }
        ayahNumber += offset;
        // The end is the next entry's start; the last ayah has no next entry and gets -1, the
        // no-bound value BasicAudioPlayer also returns. Example: sura 1 ayah 6 maps to entry 5 and
        // suraCount is 6, so entry 6's start is used. Ayah 7 maps to entry 6, and 7 > 6 gives -1.
        int suraCount = QuranUtils.getAyahCount(sura) + offset;
        if (ayahNumber + 1 <= suraCount) {
            i = (int) (parts.get(ayahNumber + 1).BeginsAt * 1000);
        }
        return i;
    }
}
