import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;

/**
 * Build step run by maven-antrun (initialize, before AndroidBuild): writes the timing assets
 * track/&lt;folder&gt;/&lt;surah&gt;.jet that util/AudioFiles.loadAudioParts reads for the part-file audio of
 * services/audio/AudioPartPlayer, into the given folder, which aapt gets as a second -A.
 *
 * One line "&lt;part&gt;+&lt;begin seconds&gt;" per ayah index: index 0 is the Bismillah and index n ayah n,
 * except in surahs 1 and 9 (no Bismillah line: index n-1 is ayah n). The lines of a surah are
 * spread in order and as evenly as can be over its part files (AudioFiles.getVerseCount: 1 for
 * surah 1, 40 for surah 2, ...); in a part the first ayah begins at 0 and each next one
 * SECONDS_PER_AYAH later. These are placeholder timings: the program ships no measured ones.
 * Folders 0 to 8 are the reciters whose audio comes in parts (AudioFiles: base reciter 0, gapped
 * reciters 1 to 8).
 *
 * Args: output folder, this file (the outputs are left alone while they are newer than it).
 */
public class GenerateTimings {

    /** Verses per surah 1..114, as QuranUtils.getVerseCount gives them. */
    static final int[] VERSES = {7, 286, 200, 176, 120, 165, 206, 75, 129, 109, 123, 111, 43, 52, 99,
            128, 111, 110, 98, 135, 112, 78, 118, 64, 77, 227, 93, 88, 69, 60, 34, 30, 73, 54, 45, 83,
            182, 88, 75, 85, 54, 53, 89, 59, 37, 35, 38, 29, 18, 45, 60, 49, 62, 55, 78, 96, 29, 22,
            24, 13, 14, 11, 11, 18, 12, 12, 30, 52, 52, 44, 28, 28, 20, 56, 40, 31, 50, 40, 46, 42,
            29, 19, 36, 25, 22, 17, 19, 26, 30, 20, 15, 21, 11, 8, 8, 19, 5, 8, 8, 11, 11, 8, 3, 9, 5,
            4, 7, 3, 6, 3, 5, 4, 5, 6};

    /** Part files per surah 1..114, as AudioFiles.getVerseCount gives them. */
    static final int[] PARTS = {1, 40, 20, 24, 16, 20, 24, 10, 16, 11, 10, 12, 6, 7, 6, 16, 12, 12, 6,
            8, 7, 10, 6, 9, 6, 11, 7, 9, 7, 6, 4, 3, 9, 6, 5, 5, 5, 5, 8, 9, 6, 5, 7, 3, 4, 4, 4, 4, 2,
            3, 3, 2, 3, 3, 3, 3, 4, 3, 3, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 1,
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
            1, 1, 1};

    static final int FOLDERS = 9;
    static final int SECONDS_PER_AYAH = 10;

    public static void main(String[] args) throws IOException {
        Path track = Paths.get(args[0]).resolve("track");
        long source = Files.getLastModifiedTime(Paths.get(args[1])).toMillis();
        Path last = track.resolve((FOLDERS - 1) + "/114.jet");
        if (Files.exists(last) && Files.getLastModifiedTime(last).toMillis() > source) {
            return;
        }
        for (int folder = 0; folder < FOLDERS; folder++) {
            Path dir = track.resolve(String.valueOf(folder));
            Files.createDirectories(dir);
            for (int surah = 1; surah <= 114; surah++) {
                Files.write(dir.resolve(surah + ".jet"), timings(surah).getBytes(StandardCharsets.US_ASCII));
            }
        }
    }

    static String timings(int surah) {
        int lines = surah == 1 || surah == 9 ? VERSES[surah - 1] : VERSES[surah - 1] + 1;
        int parts = PARTS[surah - 1];
        StringBuilder b = new StringBuilder();
        int previousPart = 0;
        int begin = 0;
        for (int i = 0; i < lines; i++) {
            int part = 1 + i * parts / lines;
            if (part != previousPart) {
                begin = 0;
            }
            b.append(part).append('+').append(begin).append(".0\n");
            begin += SECONDS_PER_AYAH;
            previousPart = part;
        }
        return b.toString();
    }
}
