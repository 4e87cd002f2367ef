package com.quadalix.iQuran.util;

import java.io.File;

/**
 * This class represents an entry in a Tar archive. It consists
 * of the entry's header, as well as the entry's File.
 * <p/>
 * TarEntries that are created from the header bytes read from
 * an archive are instantiated with the TarEntry( byte[] )
 * constructor. These entries will be used when extracting from
 * or listing the contents of an archive. These entries have their
 * header filled in using the header bytes. They also set the File
 * to null, since they reference an archive entry not a file.
 */
public class TarEntry {
    /**
     * If this entry represents a File, this references it.
     */
    protected File file;
    /**
     * This is the entry's header information.
     */
    protected TarHeader header;

    /**
     * Construct an empty entry and prepare the header values.
     */
    private void initialize() {
        this.file = null;
        this.header = new TarHeader();
    }

    /**
     * Construct an entry from an archive's header bytes. File is set
     * to null.
     *
     * @param headerBuf The header bytes from a tar archive entry.
     */
    public TarEntry(byte[] headerBuf) {
        this.initialize();
        // initialize runs first so that header exists before parseHeader writes into it.
        this.parseHeader(this.header, headerBuf);
    }

    public String getName() {
        return header.name.toString();
    }

    public long getSize() {
        return this.header.size;
    }

    public boolean isDirectory() {
        // A backing File decides when present. Entries built from header bytes always have a null
        // file, so the header decides for them.
        if (this.file != null)
            return this.file.isDirectory();

        if (this.header != null) {
            // '5' is the directory link flag
            if (this.header.linkFlag == '5')
                return true;

            // Also treats a name ending in "/" as a directory, whatever the link flag says.
            if (this.header.name.toString().endsWith("/"))
                return true;
        }

        return false;
    }

    /**
     * Parse an entry's header information from a header buffer.
     *
     * @param header The tar entry header to fill in.
     * @param buf The tar entry header buffer to get information from.
     */
    public void parseHeader(TarHeader header, byte[] buf) {
        // Fixed field layout: name 100, mode 8, uid 8, gid 8, size 12, modTime 12, checksum 8,
        // link flag 1, link name 100, magic 8, user 32, group 32, devMajor 8, devMinor 8. The last
        // field ends at offset 345, so buf must hold at least 345 bytes.
        int offset = 0;

        header.name = TarHeader.readString(buf, offset, 100);
        offset += 100;
        header.mode = (int) TarHeader.readOctal(buf, offset, 8);
        offset += 8;
        header.uid = (int) TarHeader.readOctal(buf, offset, 8);
        offset += 8;
        header.gid = (int) TarHeader.readOctal(buf, offset, 8);
        offset += 8;
        // Size is kept as a long because a 12-byte octal field can go past int range; 11 digits
        // reach 8^11 - 1.
        header.size = TarHeader.readOctal(buf, offset, 12);
        offset += 12;
        header.modTime = TarHeader.readOctal(buf, offset, 12);
        offset += 12;
        header.checksum = (int) TarHeader.readOctal(buf, offset, 8);
        offset += 8;
        // The link flag is one raw byte, not octal text.
        header.linkFlag = buf[offset++];
        header.linkName = TarHeader.readString(buf, offset, 100);
        offset += 100;
        header.magic = TarHeader.readString(buf, offset, 8);
        offset += 8;
        header.userName = TarHeader.readString(buf, offset, 32);
        offset += 32;
        header.groupName = TarHeader.readString(buf, offset, 32);
        offset += 32;
        header.devMajor = (int) TarHeader.readOctal(buf, offset, 8);
        offset += 8;
        header.devMinor = (int) TarHeader.readOctal(buf, offset, 8);
    }
}
