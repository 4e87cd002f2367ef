/*
 * Reads a tar archive one entry at a time. getNextEntry skips whatever is left of the previous
 * entry, reads and checks the next header, and records how many data and padding bytes follow it.
 * copyEntryTo then drains the data bytes. These two counters are the only state shared between the
 * calls, so an entry's data can be copied only between its getNextEntry and the next one.
 */
package com.quadalix.iQuran.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads a tar archive as a series of entries. Each entry is a 512-byte header block (parsed by
 * TarEntry) followed by its data, padded to a whole number of 512-byte blocks. A header block of
 * zeros ends the archive.
 */
public class TarInputStream extends FilterInputStream {
    private static final int BLOCK_SIZE = 512;

    /**
     * Data bytes of the current entry not read yet, and the padding after them.
     */
    private long entryBytesLeft = 0;
    private long entryPadding = 0;

    public TarInputStream(InputStream in) {
        super(in);
    }

    /**
     * Skips what is left of the current entry and reads the next header. Returns null at the end
     * of the archive. A header that is cut short or whose checksum does not match throws
     * InvalidHeaderException.
     */
    public TarEntry getNextEntry() throws IOException {
        // Skipping both counters lets a caller ignore or half-read an entry, because the stream is
        // always moved to the next header boundary before a header is read.
        skipFully(entryBytesLeft + entryPadding);
        entryBytesLeft = 0;
        entryPadding = 0;

        byte[] header = new byte[BLOCK_SIZE];
        int read = readBlock(header);
        // Zero bytes read means the stream ended exactly on a block boundary, which is treated as
        // a normal end of archive.
        if (read == 0)
            return null;
        if (read < BLOCK_SIZE)
            throw new InvalidHeaderException("tar header cut short after " + read + " bytes");

        boolean allZero = true;
        for (byte b : header) {
            if (b != 0) {
                allZero = false;
                break;
            }
        }
        if (allZero)
            return null;

        TarEntry entry = new TarEntry(header);
        if (entry.header.checksum != checksum(header))
            throw new InvalidHeaderException("bad tar header checksum for " + entry.getName());

        // Directories are given no data bytes whatever their size field holds, so nothing is
        // skipped for them.
        entryBytesLeft = entry.isDirectory() ? 0 : entry.getSize();
        // Padding rounds the data up to a whole block. A 1000-byte entry has 1000 % 512 = 488, so
        // 24 bytes of padding; a 1024-byte or empty entry gets 512 % 512 = 0.
        entryPadding = (BLOCK_SIZE - (entryBytesLeft % BLOCK_SIZE)) % BLOCK_SIZE;
        return entry;
    }

    /**
     * Copies the data of the current entry to out.
     */
    public void copyEntryTo(OutputStream out) throws IOException {
        byte[] buf = new byte[32 * 1024];
        while (entryBytesLeft > 0) {
            // Each read is capped at the bytes left, so the copy never runs into the padding or
            // the next header.
            int n = in.read(buf, 0, (int) Math.min(buf.length, entryBytesLeft));
            if (n < 0)
                throw new IOException("tar entry data cut short");
            out.write(buf, 0, n);
            entryBytesLeft -= n;
        }
    }

    /**
     * The unsigned sum of the header bytes, with the 8 checksum bytes (offset 148) counted as
     * spaces.
     */
    private static long checksum(byte[] header) {
        long sum = 0;
        for (int i = 0; i < header.length; i++)
            sum += (i >= 148 && i < 156) ? ' ' : (header[i] & 0xff);
        return sum;
    }

    private int readBlock(byte[] block) throws IOException {
        int off = 0;
        while (off < block.length) {
            // read may return fewer bytes than asked, so the loop keeps filling until the block is
            // full or the stream ends.
            int n = in.read(block, off, block.length - off);
            if (n < 0)
                break;
            off += n;
        }
        return off;
    }

    private void skipFully(long count) throws IOException {
        byte[] buf = new byte[BLOCK_SIZE];
        while (count > 0) {
            // At end of stream the skip stops without an error; the following readBlock then sees
            // no bytes and getNextEntry returns null.
            int n = in.read(buf, 0, (int) Math.min(buf.length, count));
            if (n < 0)
                return;
            count -= n;
        }
    }
}
