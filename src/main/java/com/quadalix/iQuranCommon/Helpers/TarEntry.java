/*
 * Describes one tar archive member and converts it to and from the fixed-layout header block. An
 * entry is built from a name, from a File on disk, or from a raw header buffer, and each
 * constructor first creates a fresh TarHeader and then fills it through initFromName, initFromFile
 * or parseHeader. writeHeader serializes the header with TarHeader's field writers, and
 * parseHeader reads the same layout back in the same field order. file is set only by
 * initFromFile, and isDirectory and listChildren consult it before the header.
 */
package com.quadalix.iQuranCommon.Helpers;

import java.io.File;
import java.sql.Date;

public class TarEntry {
    /**
     * Null unless initFromFile ran; when set, isDirectory and listChildren ask the file system
     * instead of the header.
     */
    protected File file;
    protected TarHeader header;

    public TarEntry(String name) {
        initialize();
        initFromName(this.header, name);
    }

    public TarEntry(File file) {
        initialize();
        initFromFile(this.header, file);
    }

    public TarEntry(byte[] headerBuf) {
        initialize();
        parseHeader(this.header, headerBuf);
    }

    private void initialize() {
        this.file = null;
        this.header = new TarHeader();
    }

    /**
     * Compares full names exactly, so "dir" and "dir/" count as different entries.
     */
    public boolean isSameName(TarEntry other) {
        return this.header.name.toString().equals(other.header.name.toString());
    }

    /**
     * Plain prefix test on names: "docs/" is a parent of "docs/a.txt", every entry is its own
     * parent, and without a trailing slash "doc" also matches "docs/a.txt".
     */
    public boolean isParentOf(TarEntry other) {
        return other.header.name.toString().startsWith(this.header.name.toString());
    }

    public TarHeader getHeader() {
        return this.header;
    }

    public String getName() {
        return this.header.name.toString();
    }

    public void setName(String name) {
        this.header.name = new StringBuffer(name);
    }

    public int getUserId() {
        return this.header.userId;
    }

    public void setUserId(int userId) {
        this.header.userId = userId;
    }

    public int getGroupId() {
        return this.header.groupId;
    }

    public void setGroupId(int groupId) {
        this.header.groupId = groupId;
    }

    public String getUserName() {
        return this.header.userName.toString();
    }

    public void setUserName(String userName) {
        this.header.userName = new StringBuffer(userName);
    }

    public String getGroupName() {
        return this.header.groupName.toString();
    }

    public void setGroupName(String groupName) {
        this.header.groupName = new StringBuffer(groupName);
    }

    public void setIds(int userId, int groupId) {
        setUserId(userId);
        setGroupId(groupId);
    }

    public void setUserAndGroupNames(String userName, String groupName) {
        setUserName(userName);
        setGroupName(groupName);
    }

    /**
     * Tar stores whole seconds, so milliseconds are truncated: 1999 becomes 1, and getModTime
     * later returns 1000 ms.
     */
    public void setModTime(long time) {
        this.header.modTime = time / 1000;
    }

    public void setModTime(Date time) {
        this.header.modTime = time.getTime() / 1000;
    }

    /**
     * Returns a java.sql.Date built from the stored seconds times 1000, so sub-second precision is
     * lost.
     */
    public Date getModTime() {
        return new Date(this.header.modTime * 1000);
    }

    public File getFile() {
        return this.file;
    }

    public long getSize() {
        return this.header.size;
    }

    public void setSize(long size) {
        this.header.size = size;
    }

    /**
     * Writes only the 100-byte name field at the start of b, truncating longer names and
     * NUL-padding shorter ones; this entry's header is untouched.
     */
    public void writeName(byte[] b, String name) {
        TarHeader.putString(new StringBuffer(name), b, 0, 100);
    }

    /**
     * A backing File decides first; otherwise the entry is a directory when its type byte is '5'
     * (TarHeader.TYPE_DIR) or its name ends in "/".
     */
    public boolean isDirectory() {
        if (this.file != null) {
            return this.file.isDirectory();
        }
        if (this.header == null || (this.header.linkFlag != (byte) 53 && !this.header.name.toString().endsWith("/"))) {
            return false;
        }
        return true;
    }

    /**
     * Fills the given header from the file system: the path becomes a relative, slash-separated
     * name, directories get a trailing "/" and type '5', files get type '0', and size, mode and
     * modTime in seconds follow.
     */
    public void initFromFile(TarHeader header, File file) {
        this.file = file;
        String path = file.getPath();
        String userPropName = "os.name";
        String osName = System.getProperty(userPropName);
        // Strip a Windows drive letter such as "C:"
        if (!(osName == null || !osName.toLowerCase().startsWith("windows") || path.length() <= 2)) {
            char ch0 = path.charAt(0);
            char ch1 = path.charAt(1);
            if (ch1 == ':' && ((ch0 >= 'a' && ch0 <= 'z') || (ch0 >= 'A' && ch0 <= 'Z'))) {
                path = path.substring(2);
            }
        }
        // Example on Windows: "C:\data\a.txt" loses "C:" above, becomes "/data/a.txt" here, then
        // "data/a.txt" once the leading slashes are stripped.
        String name = path.replace(File.separatorChar, '/');
        while (name.startsWith("/")) {
            name = name.substring(1);
        }
        header.linkName = new StringBuffer("");
        header.name = new StringBuffer(name);
        if (file.isDirectory()) {
            // 16877 is octal 040755, a directory with rwxr-xr-x permissions.
            header.mode = 16877;
            header.linkFlag = (byte) 53;
            if (header.name.charAt(header.name.length() - 1) != '/') {
                header.name.append("/");
            }
        } else {
            // 33188 is octal 0100644, a regular file with rw-r--r-- permissions.
            header.mode = 33188;
            header.linkFlag = (byte) 48;
        }
        // Directories record size 0, so no data blocks are counted for them.
        header.size = file.isDirectory() ? 0 : file.length();
        header.modTime = file.lastModified() / 1000;
        header.checksum = 0;
        header.devMajor = 0;
        header.devMinor = 0;
    }

    /**
     * Returns an empty array when there is no backing File, when it is not a directory, or when
     * File.list fails and returns null; children are built from File objects, so their names carry
     * this directory's path.
     */
    public TarEntry[] listChildren() {
        if (this.file == null || !this.file.isDirectory()) {
            return new TarEntry[0];
        }
        String[] names = this.file.list();
        if (names == null) {
            return new TarEntry[0];
        }
        TarEntry[] t = new TarEntry[names.length];
        for (int i = 0; i < names.length; i++) {
            t[i] = new TarEntry(new File(this.file, names[i]));
        }
        return t;
    }

    /**
     * Sums every byte as an unsigned 0..255 value; writeHeader calls it while the checksum field
     * holds eight spaces, which add 8 × 32 = 256.
     */
    public long computeChecksum(byte[] buf) {
        long sum = 0;
        for (int i = 0; i < buf.length; i++) {
            sum += (long) (buf[i] & 255);
        }
        return sum;
    }

    /**
     * Field offsets follow the tar header layout: name 0, mode 100, uid 108, gid 116, size 124,
     * mtime 136, checksum 148, type 156, link name 157, magic 257, user 265, group 297, dev major
     * 329, dev minor 337, ending at 345.
     */
    public void writeHeader(byte[] outbuf) {
        int offset = TarHeader.putString(this.header.name, outbuf, 0, 100);
        offset = TarHeader.formatOctal((long) this.header.mode, outbuf, offset, 8);
        offset = TarHeader.formatOctal((long) this.header.userId, outbuf, offset, 8);
        offset = TarHeader.formatOctal((long) this.header.groupId, outbuf, offset, 8);
        // Size and mtime use formatOctalNul, which fills all 12 bytes with digits and a trailing
        // space and leaves no NUL.
        offset = TarHeader.formatOctalNul(this.header.size, outbuf, offset, 12);
        offset = TarHeader.formatOctalNul(this.header.modTime, outbuf, offset, 12);
        // Kept so the checksum can be written back once the whole buffer, padding included, is
        // final.
        int checkSumOffset = offset;
        // The checksum field counts as spaces while the sum is computed
        for (int i = 0; i < 8; i++) {
            outbuf[offset] = (byte) 32;
            offset++;
        }
        outbuf[offset] = this.header.linkFlag;
        // offset + 1 skips the single type byte stored just above.
        offset = TarHeader.putString(this.header.linkName, outbuf, offset + 1, 100);
        offset = TarHeader.putString(this.header.magic, outbuf, offset, 8);
        offset = TarHeader.putString(this.header.userName, outbuf, offset, 32);
        offset = TarHeader.putString(this.header.groupName, outbuf, offset, 32);
        offset = TarHeader.formatOctal((long) this.header.devMajor, outbuf, offset, 8);
        offset = TarHeader.formatOctal((long) this.header.devMinor, outbuf, offset, 8);
        // Zero-fills the rest of outbuf so leftover bytes cannot enter the checksum.
        while (offset < outbuf.length) {
            outbuf[offset] = (byte) 0;
            offset++;
        }
        // Must come last: any later change to outbuf would no longer match the stored sum.
        TarHeader.formatChecksum(computeChecksum(outbuf), outbuf, checkSumOffset, 8);
    }

    /**
     * Reads the layout writeHeader produces, numeric fields through parseOctal and text fields
     * through parseName; the stored checksum is copied into header.checksum and not compared with
     * computeChecksum here.
     */
    public void parseHeader(TarHeader header, byte[] header_buf) {
        int offset = 0;
        header.name = TarHeader.parseName(header_buf, offset, 100);
        offset += 100;
        header.mode = (int) TarHeader.parseOctal(header_buf, offset, 8);
        offset += 8;
        header.userId = (int) TarHeader.parseOctal(header_buf, offset, 8);
        offset += 8;
        header.groupId = (int) TarHeader.parseOctal(header_buf, offset, 8);
        offset += 8;
        header.size = TarHeader.parseOctal(header_buf, offset, 12);
        offset += 12;
        header.modTime = TarHeader.parseOctal(header_buf, offset, 12);
        offset += 12;
        header.checksum = (int) TarHeader.parseOctal(header_buf, offset, 8);
        offset += 8;
        header.linkFlag = header_buf[offset];
        offset++;
        header.linkName = TarHeader.parseName(header_buf, offset, 100);
        offset += 100;
        header.magic = TarHeader.parseName(header_buf, offset, 8);
        offset += 8;
        header.userName = TarHeader.parseName(header_buf, offset, 32);
        offset += 32;
        header.groupName = TarHeader.parseName(header_buf, offset, 32);
        offset += 32;
        header.devMajor = (int) TarHeader.parseOctal(header_buf, offset, 8);
        offset += 8;
        header.devMinor = (int) TarHeader.parseOctal(header_buf, offset, 8);
    }

    /**
     * Builds a header from the name alone: a trailing "/" gives a directory with mode 040755 and
     * type '5', otherwise a regular file with mode 0100644 and type '0'; size and ids are 0 and
     * modTime is the current time in seconds.
     */
    public void initFromName(TarHeader header, String name) {
        boolean isDir;
        if (name.endsWith("/")) {
            isDir = true;
        } else {
            isDir = false;
        }
        header.checksum = 0;
        header.devMajor = 0;
        header.devMinor = 0;
        header.name = new StringBuffer(name);
        header.mode = isDir ? 16877 : 33188;
        header.userId = 0;
        header.groupId = 0;
        header.size = 0;
        header.checksum = 0;
        header.modTime = new java.util.Date().getTime() / 1000;
        if (isDir) {
            header.linkFlag = (byte) 53;
        } else {
            header.linkFlag = (byte) 48;
        }
        header.linkName = new StringBuffer("");
        // Clears the user name that the TarHeader constructor took from the user.name property.
        header.userName = new StringBuffer("");
        header.groupName = new StringBuffer("");
        header.devMajor = 0;
        header.devMinor = 0;
    }
}
