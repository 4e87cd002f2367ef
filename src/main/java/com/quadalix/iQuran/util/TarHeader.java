package com.quadalix.iQuran.util;

class TarHeader {
    /**
     * The name of the file.
     */
    public StringBuffer name;
    /**
     * The permission mode of the file.
     */
    public int mode;
    /**
     * The user id of the owner of the file.
     */
    public int uid;
    /**
     * The group id of the owner of the file.
     */
    public int gid;
    /**
     * The size of this entry's file.
     */
    public long size;
    /**
     * The modification time of this entry's file.
     */
    public long modTime;
    /**
     * The checksum of this entry's header.
     */
    public int checksum;
    /**
     * The link indicator of this entry.
     */
    public byte linkFlag;
    /**
     * The name of the linked file, if there is one.
     */
    public StringBuffer linkName;
    /**
     * The magic tag identifies this as a tar archive.
     */
    public StringBuffer magic;
    /**
     * The user's name.
     */
    public StringBuffer userName;
    /**
     * The user's group name.
     */
    public StringBuffer groupName;
    /**
     * The major device number for special files.
     */
    public int devMajor;
    /**
     * The minor device number for special files.
     */
    public int devMinor;

    public TarHeader() {
        // These are defaults only. parseHeader overwrites every field it reads.
        this.magic = new StringBuffer("ustar");

        this.name = new StringBuffer();
        this.linkName = new StringBuffer();

        String user = System.getProperty("user.name", "");

        // The userName field is 32 bytes, and 31 characters leave room for the NUL terminator.
        if (user.length() > 31)
            user = user.substring(0, 31);

        this.uid = 0;
        this.gid = 0;
        this.userName = new StringBuffer(user);
        this.groupName = new StringBuffer("");
    }

    /**
     * Parse an octal number from a header buffer. Leading spaces and
     * zeros are skipped; a later space or a NUL ends the number.
     *
     * @param buf The header buffer from which to parse.
     * @param offset The offset into the buffer from which to parse.
     * @param length The number of header bytes to parse.
     * @return The long value of the octal string.
     */
    public static long readOctal(byte[] buf, int offset, int length) {
        // Example: bytes "0000644 " skip the leading zeros, then read 6, 4, 4 to give 420 (octal
        // 644); the trailing space ends the number.
        long result = 0;
        boolean stillPadding = true;

        int end = offset + length;
        // Reads at most length bytes, so buf must hold offset + length bytes. A field of all NULs
        // or spaces yields 0.
        for (int i = offset; i < end; ++i) {
            if (buf[i] == 0)
                break;

            // A zero after the first non-zero digit counts as a digit, so "100" gives 64. A space
            // after the digits ends the number.
            if ((buf[i] == (byte) ' ') || (buf[i] == '0')) {
                if (stillPadding)
                    continue;

                if (buf[i] == (byte) ' ')
                    break;
            }

            stillPadding = false;
            // Each octal digit shifts in three bits.
            result = (result << 3) + (buf[i] - '0');
        }
        return result;
    }

    /**
     * Parse a NUL-terminated string from a header buffer.
     *
     * @param buf The header buffer from which to parse.
     * @param offset The offset into the buffer from which to parse.
     * @param length The number of header bytes to parse.
     * @return The parsed string.
     */
    public static StringBuffer readString(byte[] buf, int offset, int length) {
        StringBuffer result = new StringBuffer(length);

        final int end = offset + length;
        for (int i = offset; i < end; ++i) {
            // Stops at the first NUL. A field with no NUL returns all length bytes.
            if ((buf[i] == 0))
                break;

            // One char per byte, with no charset decoding.
            result.append((char) buf[i]);
        }

        return result;
    }

    @Override
    public Object clone() {
        TarHeader hdr = null;

        try {
            hdr = (TarHeader) super.clone();

            // StringBuffers are copied so the copy shares no mutable text with this header.
            hdr.name = (name == null) ? null : new StringBuffer(name.toString());
            hdr.mode = mode;
            hdr.uid = uid;
            hdr.gid = gid;
            hdr.size = size;
            hdr.modTime = modTime;
            hdr.checksum = checksum;
            hdr.linkFlag = linkFlag;
            hdr.linkName = (linkName == null) ? null : new StringBuffer(linkName.toString());
            hdr.magic = (magic == null) ? null : new StringBuffer(magic.toString());
            hdr.userName = (userName == null) ? null : new StringBuffer(userName.toString());
            hdr.groupName = (groupName == null) ? null : new StringBuffer(groupName.toString());
            hdr.devMajor = devMajor;
            hdr.devMinor = devMinor;
        } catch (CloneNotSupportedException ex) {
            ex.printStackTrace();
        }

        return hdr;
    }
}
