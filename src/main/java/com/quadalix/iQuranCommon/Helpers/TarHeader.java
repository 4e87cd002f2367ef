/*
 * Holds the fields of one tar header block plus the static encoders and decoders TarEntry uses to
 * write and read them. Numbers are stored as ASCII octal padded with spaces and NULs, and text as
 * single-byte characters NUL-padded to the widths in the *_LENGTH constants. Each put and format
 * method writes exactly length bytes at offset and returns offset + length, so callers chain the
 * return value as the next offset.
 */
package com.quadalix.iQuranCommon.Helpers;

class TarHeader implements Cloneable {
    public static final int CHECKSUM_LENGTH = 8;
    public static final int DEV_LENGTH = 8;
    public static final String GNU_MAGIC = "ustar  ";
    public static final int GID_LENGTH = 8;
    public static final int GROUP_NAME_LENGTH = 32;
    public static final int MODE_LENGTH = 8;
    public static final int MTIME_LENGTH = 12;
    public static final int NAME_LENGTH = 100;
    public static final int OCTAL_FIELD_LENGTH = 8;
    public static final int SIZE_LENGTH = 12;
    public static final byte TYPE_BLK = (byte) 52;
    public static final byte TYPE_CHR = (byte) 51;
    public static final byte TYPE_CONTIG = (byte) 55;
    public static final byte TYPE_DIR = (byte) 53;
    public static final byte TYPE_FIFO = (byte) 54;
    public static final byte TYPE_LNK = (byte) 49;
    public static final byte TYPE_NUL = (byte) 0;
    public static final byte TYPE_REG = (byte) 48;
    public static final byte TYPE_SYM = (byte) 50;
    public static final int UID_LENGTH = 8;
    public static final String USTAR_MAGIC = "ustar";
    public static final int USER_NAME_LENGTH = 32;
    public int checksum;
    public int devMajor;
    public int devMinor;
    public int groupId;
    public StringBuffer groupName;
    public byte linkFlag;
    public StringBuffer linkName = new StringBuffer();
    /**
     * Defaults to "ustar"; putString NUL-pads it to the 8-byte magic field.
     */
    public StringBuffer magic = new StringBuffer("ustar");
    public int mode;
    public long modTime;
    public StringBuffer name = new StringBuffer();
    public long size;
    public int userId;
    public StringBuffer userName;

    public TarHeader() {
        // Truncated to 31 characters so the 32-byte user name field keeps at least one NUL
        // terminator.
        String user = System.getProperty("user.name", "");
        if (user.length() > 31) {
            user = user.substring(0, 31);
        }
        this.userId = 0;
        this.groupId = 0;
        this.userName = new StringBuffer(user);
        this.groupName = new StringBuffer("");
    }

    /**
     * Copies each StringBuffer so edits to the clone's text fields do not show through in this
     * header; primitive fields are already copied by super.clone.
     */
    public Object clone() {
        TarHeader hdr = null;
        try {
            hdr = (TarHeader) super.clone();
            hdr.name = this.name == null ? null : new StringBuffer(this.name.toString());
            hdr.mode = this.mode;
            hdr.userId = this.userId;
            hdr.groupId = this.groupId;
            hdr.size = this.size;
            hdr.modTime = this.modTime;
            hdr.checksum = this.checksum;
            hdr.linkFlag = this.linkFlag;
            hdr.linkName = this.linkName == null ? null : new StringBuffer(this.linkName.toString());
            hdr.magic = this.magic == null ? null : new StringBuffer(this.magic.toString());
            hdr.userName = this.userName == null ? null : new StringBuffer(this.userName.toString());
            hdr.groupName = this.groupName == null ? null : new StringBuffer(this.groupName.toString());
            hdr.devMajor = this.devMajor;
            hdr.devMinor = this.devMinor;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return hdr;
    }

    public String getName() {
        return this.name.toString();
    }

    // Leading spaces and zeros are skipped; a space after the digits ends the value
    public static long parseOctal(byte[] header, int offset, int length) {
        // Example: " 0000644 " decodes as 6, then 6×8+4 = 52, then 52×8+4 = 420, which is octal
        // 644; bytes other than digits, spaces and NUL are not checked and just feed the
        // arithmetic.
        long result = 0;
        boolean stillPadding = true;
        int end = offset + length;
        int i = offset;
        while (i < end && header[i] != (byte) 0) {
            if (header[i] == (byte) 32 || header[i] == (byte) 48) {
                if (stillPadding) {
                    i++;
                    continue;
                }
                if (header[i] == (byte) 32) {
                    break;
                }
            }
            stillPadding = false;
            result = (result << 3) + ((long) (header[i] - 48));
            i++;
        }
        return result;
    }

    /**
     * Each byte becomes one char, stopping at the first NUL or after length bytes; an empty field
     * yields an empty buffer.
     */
    public static StringBuffer parseName(byte[] header, int offset, int length) {
        StringBuffer result = new StringBuffer(length);
        int end = offset + length;
        int i = offset;
        while (i < end && header[i] != (byte) 0) {
            result.append((char) header[i]);
            i++;
        }
        return result;
    }

    /**
     * Copies at most length chars, keeping only each char's low 8 bits, then NUL-pads; a value
     * that fills the field gets no terminating NUL.
     */
    public static int putString(StringBuffer value, byte[] buf, int offset, int length) {
        int i = 0;
        while (i < length && i < value.length()) {
            buf[offset + i] = (byte) value.charAt(i);
            i++;
        }
        while (i < length) {
            buf[offset + i] = (byte) 0;
            i++;
        }
        return offset + length;
    }

    /**
     * Fills the field right to left: a NUL last, a space before it, then octal digits, then
     * leading spaces. Example: 420 with length 8 gives "   644 " plus a NUL. Only length − 2
     * digits fit, so higher digits of a larger value are dropped.
     */
    public static int formatOctal(long value, byte[] buf, int offset, int length) {
        byte[] result = new byte[length];
        long val = value;
        int idx = length - 1;
        buf[offset + idx] = (byte) 0;
        idx--;
        buf[offset + idx] = (byte) 32;
        idx--;
        if (val == 0) {
            buf[offset + idx] = (byte) 48;
            idx--;
        } else {
            while (idx >= 0 && val > 0) {
                buf[offset + idx] = (byte) ((byte) ((int) (7 & val)) + 48);
                val >>= 3;
                idx--;
            }
        }
        while (idx >= 0) {
            buf[offset + idx] = (byte) 32;
            idx--;
        }
        return offset + length;
    }

    /**
     * Formats into a field one byte longer and copies all but its final NUL, so the result ends in
     * a space and gains a digit slot: 12 bytes hold 11 octal digits.
     */
    public static int formatOctalNul(long value, byte[] buf, int offset, int length) {
        byte[] temp = new byte[(length + 1)];
        formatOctal(value, temp, 0, length + 1);
        System.arraycopy(temp, 0, buf, offset, length);
        return offset + length;
    }

    /**
     * Gives the same digits as formatOctal but ends with a NUL then a space instead of a space
     * then a NUL: 420 in 8 bytes becomes "   644", NUL, space.
     */
    public static int formatChecksum(long value, byte[] buf, int offset, int length) {
        formatOctal(value, buf, offset, length);
        buf[(offset + length) - 1] = (byte) 32;
        buf[(offset + length) - 2] = (byte) 0;
        return offset + length;
    }
}
