package com.quadalix.iQuran.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class UnpackArchiveTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void refusesEntryOutsideTheFolder() throws Exception {
        ByteArrayOutputStream tar = new ByteArrayOutputStream();
        entry(tar, "../escaped.dat", "x".getBytes(StandardCharsets.US_ASCII));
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
        entry(tar, "001001.dat", "x".getBytes(StandardCharsets.US_ASCII));
        tar.write(new byte[1024]);
        byte[] bytes = tar.toByteArray();
        bytes[0] = 'X';
        tar.reset();
        tar.write(bytes);
        File folder = tmp.newFolder("audio");

        try {
            QuranUtils.unpackArchive(write(tar), folder, true);
            fail("corrupt header accepted");
        } catch (IOException expected) {
        }
        assertEquals(0, folder.list().length);
    }

    private String write(ByteArrayOutputStream tar) throws IOException {
        File archive = tmp.newFile();
        Files.write(archive.toPath(), tar.toByteArray());
        return archive.getAbsolutePath();
    }

    /** One ustar file entry: header block, data, padding to a whole block. */
    private static void entry(ByteArrayOutputStream out, String name, byte[] data) throws IOException {
        byte[] h = new byte[512];
        put(h, 0, name);
        put(h, 100, "0000644");
        put(h, 108, "0000000");
        put(h, 116, "0000000");
        put(h, 124, String.format("%011o", data.length));
        put(h, 136, "00000000000");
        Arrays.fill(h, 148, 156, (byte) ' ');
        h[156] = '0';
        put(h, 257, "ustar");
        long sum = 0;
        for (byte b : h)
            sum += b & 0xff;
        put(h, 148, String.format("%06o", sum));
        h[154] = 0;
        out.write(h);
        out.write(data);
        out.write(new byte[(512 - data.length % 512) % 512]);
    }

    private static void put(byte[] h, int offset, String s) {
        byte[] b = s.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(b, 0, h, offset, b.length);
    }
}
