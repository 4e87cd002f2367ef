/*
 * Builds tar archives in memory with RecitationMirror.writeEntry, writes them to a temporary file
 * and runs QuranUtils.unpackArchive into a fresh folder. One case goes through gzip with a folder
 * entry and expects .mp3 names of either case to come out as .dat. The other cases feed a plain
 * tar that must be refused with an IOException, leaving nothing outside the folder or inside it.
 */
package com.quadalix.iQuran.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import mirror.RecitationMirror;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.GZIPOutputStream;

public class UnpackArchiveTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A download: a folder, then two recitation files, the first longer than one tar block. */
    @Test
    public void unpacksGzippedTarRenamingMp3ToDat() throws Exception {
        // 600 bytes spill into a second 512-byte block, so the unpacker must read 1024 bytes for
        // this entry (600 of data plus 424 of padding) before the next header.
        byte[] first = new byte[600];
        Arrays.fill(first, (byte) 7);
        byte[] second = "second".getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream tar = new ByteArrayOutputStream();
        // In ustar, type '5' is a directory entry and '0' a regular file.
        entry(tar, "001/", new byte[0], '5');
        entry(tar, "001/001000.MP3", first, '0');
        entry(tar, "001/001001.mp3", second, '0');
        // Two zeroed 512-byte blocks end a tar archive.
        tar.write(new byte[1024]);

        File archive = tmp.newFile("001.tar.gz");
        try (OutputStream out = new GZIPOutputStream(new FileOutputStream(archive))) {
            out.write(tar.toByteArray());
        }
        File folder = tmp.newFolder("audio");

        QuranUtils.unpackArchive(archive.getAbsolutePath(), folder, false);

        assertArrayEquals(first, Files.readAllBytes(new File(folder, "001/001000.dat").toPath()));
        assertArrayEquals(second, Files.readAllBytes(new File(folder, "001/001001.dat").toPath()));
        // The renamed file replaces the original name rather than sitting beside it.
        assertFalse(new File(folder, "001/001000.MP3").exists());
    }

    @Test
    public void refusesEntryOutsideTheFolder() throws Exception {
        ByteArrayOutputStream tar = new ByteArrayOutputStream();
        // "../escaped.dat" resolves one level above the audio folder, into the temporary root,
        // where the last assert checks that nothing was written.
        entry(tar, "../escaped.dat", "x".getBytes(StandardCharsets.US_ASCII), '0');
        tar.write(new byte[1024]);
        File folder = tmp.newFolder("audio");

        try {
            QuranUtils.unpackArchive(write(tar), folder, true);
            fail("entry outside the folder was unpacked");
        } catch (IOException expected) {
        }
        assertFalse(new File(tmp.getRoot(), "escaped.dat").exists());
    }

    @Test
    public void rejectsHeaderWithWrongChecksum() throws Exception {
        ByteArrayOutputStream tar = new ByteArrayOutputStream();
        entry(tar, "001001.dat", "x".getBytes(StandardCharsets.US_ASCII), '0');
        tar.write(new byte[1024]);
        byte[] bytes = tar.toByteArray();
        // Overwriting the first name byte after the checksum was stored makes the stored sum
        // disagree with the header, so the entry must be refused.
        bytes[0] = 'X';
        tar.reset();
        tar.write(bytes);
        File folder = tmp.newFolder("audio");

        try {
            QuranUtils.unpackArchive(write(tar), folder, true);
            fail("corrupt header accepted");
        } catch (IOException expected) {
        }
        // Not even a partial file may remain once the header is refused.
        assertEquals(0, folder.list().length);
    }

    private String write(ByteArrayOutputStream tar) throws IOException {
        File archive = tmp.newFile();
        Files.write(archive.toPath(), tar.toByteArray());
        return archive.getAbsolutePath();
    }

    /**
     * Every entry gets an mtime of 0; only the name, data and type matter to these tests.
     */
    private static void entry(ByteArrayOutputStream out, String name, byte[] data, char type) throws IOException {
        RecitationMirror.writeEntry(out, name, data, type, 0);
    }
}
