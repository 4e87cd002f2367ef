/*
 * Writes placeholder Quran assets into an output folder: verse glyph files, audio part timings per
 * reciter folder, and an SQLite search database. main calls chapter for each surah text file,
 * timings once per surah and copies the result into every folder, then fill once per table inside
 * a single transaction. VERSES and PARTS are read by index surah-1 and are shared by all three
 * steps, so they must stay 114 entries long.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.sql.*;

/**
 * Build step run by maven-antrun (generate-sources, before AndroidBuild): writes the placeholder
 * data that ships as assets into the given folder, which aapt gets as a second -A.
 *
 * - chaps/<n>.jet for surahs 1..114 and 1000 (the tajweed examples): one line per verse, each a
 *   run of 8-bit glyph codes ended by 0x0A, in the format data/model/Surah reads. The glyph codes
 *   are placeholders: words of letter codes, some followed by a mark, made from (surah, verse).
 * - databases/meta.db, the database util/MetaDbHelper copies: FTS3 tables trans0fts..trans22fts
 *   and the table simplearabic, each with columns surah, verse, translation (surah and verse as
 *   text) and one row per verse. The text is made so a search can find known surahs:
 *   "Placeholder translation <t> of sura<s>, verse <v>." for table trans<t>fts, "Placeholder
 *   Arabic text of sura<s>, verse <v>." for simplearabic, and every verse of surahs 1 and 55 also
 *   holds the word "mercy" (a word of exactly two surahs), every verse of 24, 57 and 61 "light".
 * - track/<folder>/<surah>.jet, the timings util/AudioFiles.loadAudioParts reads for the part-file
 *   audio of services/audio/AudioPartPlayer, for folders 0 to 8 (the reciters whose audio comes in
 *   parts: base reciter 0, gapped reciters 1 to 8). One line "<part>+<begin seconds>" per ayah
 *   index: index 0 is the Bismillah and index n ayah n, except in surahs 1 and 9 (no Bismillah
 *   line: index n-1 is ayah n). The lines of a surah are spread in order and as evenly as can be
 *   over its part files; in a part the first ayah begins at 0 and each next one SECONDS_PER_AYAH
 *   later. These are placeholder timings: the program ships no measured ones.
 *
 * Args: output folder, this file (the outputs are left alone while they are newer than it).
 */
public class GenerateAssets {

    /** Verses per surah 1..114, as QuranUtils.getVerseCount gives them; surah 1000 has 6. */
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

    /** Letter codes that take no special joining rule in the font engine, and marks. */
    static final int[] LETTERS = {0x90, 0x93, 0x96, 0x99, 0x9c, 0x9f, 0xa2, 0xa8, 0xab, 0xae, 0xb1,
            0xb4, 0xb7, 0xba, 0xbd, 0xc0, 0xc3, 0xc6, 0xc9, 0xcc, 0xcf};
    static final int[] MARKS = {0xf0, 0xf2, 0xf3};

    public static void main(String[] args) throws Exception {
        Path out = Paths.get(args[0]);
        Path db = out.resolve("databases/meta.db");
        long source = Files.getLastModifiedTime(Paths.get(args[1])).toMillis();
        // Only meta.db is checked, so when it is newer than the source file, the chaps and track
        // outputs are skipped as well.
        if (Files.exists(db) && Files.getLastModifiedTime(db).toMillis() > source) {
            return;
        }

        Path chaps = out.resolve("chaps");
        Files.createDirectories(chaps);
        for (int surah = 1; surah <= 114; surah++) {
            Files.write(chaps.resolve(surah + ".jet"), chapter(surah, VERSES[surah - 1]));
        }
        // Surah 1000 has no entry in VERSES, so its verse count is passed here directly.
        Files.write(chaps.resolve("1000.jet"), chapter(1000, 6));

        for (int surah = 1; surah <= 114; surah++) {
            // The same bytes serve all nine folders because the timings depend only on the surah.
            byte[] times = timings(surah).getBytes(StandardCharsets.US_ASCII);
            for (int folder = 0; folder < FOLDERS; folder++) {
                Path dir = out.resolve("track").resolve(String.valueOf(folder));
                Files.createDirectories(dir);
                Files.write(dir.resolve(surah + ".jet"), times);
            }
        }

        Files.createDirectories(db.getParent());
        // The database is built under a temporary name and moved into place only after commit, so
        // a failed run never leaves a partial meta.db newer than the source.
        Path tmp = db.resolveSibling("meta.db.tmp");
        Files.deleteIfExists(tmp);
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + tmp)) {
            // With auto-commit off, every insert of the 24 tables lands in one transaction,
            // committed once at the end.
            c.setAutoCommit(false);
            try (Statement st = c.createStatement()) {
                st.execute("CREATE TABLE simplearabic (surah TEXT, verse TEXT, translation TEXT)");
                for (int t = 0; t <= 22; t++) {
                    st.execute("CREATE VIRTUAL TABLE trans" + t + "fts USING fts3(surah, verse, translation)");
                }
                st.execute("PRAGMA user_version = 1");
            }
            // A negative translation index selects the Arabic placeholder text in fill.
            fill(c, "simplearabic", -1);
            for (int t = 0; t <= 22; t++) {
                fill(c, "trans" + t + "fts", t);
            }
            c.commit();
        }
        Files.move(tmp, db, StandardCopyOption.REPLACE_EXISTING);
    }

    static byte[] chapter(int surah, int verses) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int verse = 1; verse <= verses; verse++) {
            // The seed makes each verse deterministic, so repeated runs write identical bytes; for
            // surah 1, verse 1 it is 1040.
            int seed = surah * 1009 + verse * 31;
            // This gives 2 to 5 words; for seed 1040, 1040 % 4 is 0, so there are 2 words.
            int words = 2 + seed % 4;
            for (int w = 0; w < words; w++) {
                if (w > 0) {
                    b.write(0x20);
                }
                // Each word has 2 to 5 letters; for seed 1040, 1040 / 7 is 148, so word 0 gets 2
                // letters and word 1 gets 3.
                int letters = 2 + (seed / 7 + w) % 4;
                for (int l = 0; l < letters; l++) {
                    b.write(LETTERS[(seed + w * 5 + l * 3) % LETTERS.length]);
                    if ((seed + w + l) % 3 == 0) {
                        b.write(MARKS[(w + l) % MARKS.length]);
                    }
                }
            }
            // Every verse line, including the last, ends in 0x0A, so the file holds exactly as
            // many lines as verses.
            b.write(0x0A);
        }
        return b.toByteArray();
    }

    /**
     * Inserts one row per verse of surahs 1 to 114, with surah and verse bound as strings to match
     * the TEXT columns.
     */
    static void fill(Connection c, String table, int translation) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement("INSERT INTO " + table + " (surah, verse, translation) VALUES (?, ?, ?)")) {
            for (int surah = 1; surah <= 114; surah++) {
                for (int verse = 1; verse <= VERSES[surah - 1]; verse++) {
                    String text = translation < 0
                            ? "Placeholder Arabic text of sura" + surah + ", verse " + verse + "."
                            : "Placeholder translation " + translation + " of sura" + surah + ", verse " + verse + ".";
                    if (surah == 1 || surah == 55) {
                        text += " mercy";
                    }
                    if (surah == 24 || surah == 57 || surah == 61) {
                        text += " light";
                    }
                    ps.setString(1, String.valueOf(surah));
                    ps.setString(2, String.valueOf(verse));
                    ps.setString(3, text);
                    ps.addBatch();
                }
            }
            // The whole table goes in as a single batch; the transaction is committed by the
            // caller.
            ps.executeBatch();
        }
    }

    static String timings(int surah) {
        // Surahs 1 and 9 get one line per ayah; every other surah gets an extra Bismillah line at
        // index 0.
        int lines = surah == 1 || surah == 9 ? VERSES[surah - 1] : VERSES[surah - 1] + 1;
        int parts = PARTS[surah - 1];
        StringBuilder b = new StringBuilder();
        int previousPart = 0;
        int begin = 0;
        for (int i = 0; i < lines; i++) {
            // Integer division maps index i to parts 1..parts in order. For surah 2, 287 lines
            // over 40 parts: i=7 gives 280/287=0, so part 1; i=8 gives 320/287=1, so part 2. Part
            // 1 therefore holds indices 0 to 7.
            int part = 1 + i * parts / lines;
            // The start time resets whenever a new part begins, so the first line in each part
            // starts at 0.
            if (part != previousPart) {
                begin = 0;
            }
            // Produces lines such as "1+70.0". Begin stays an int, and the fraction is always
            // written as ".0".
            b.append(part).append('+').append(begin).append(".0\n");
            begin += SECONDS_PER_AYAH;
            previousPart = part;
        }
        return b.toString();
    }
}
