/*
 * Base record for one download. Subclasses supply the key, title, URLs, expected size and mirror
 * and resume behavior, while the shared fields hold progress, content type and the target file. It
 * is Serializable, and both timeouts default to 20000 unless a subclass overrides them.
 */
package com.quadalix.iQuran.services;

import eu.branebex.labs.android.robotools.services.download.a_2;

import java.io.File;
import java.io.Serializable;

public abstract class DownloadTask implements Serializable {

    public long bytesDownloaded;
    public long totalSize;
    public String contentType;

    a_2 status = a_2.Idle;
    File file;

    public long getBytesDownloaded() {
        return bytesDownloaded;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public String getContentType() {
        return contentType;
    }

    public File getFile() {
        return file;
    }

    public abstract String getMirrorUrl();
    public abstract String getKey();

    public abstract String getTitle();
    public abstract String getDownloadUrl();

    public abstract long getExpectedSize();
    public abstract boolean usesMirrors();
    public abstract boolean isResumable();

    public int getConnectTimeout() {
        return 20000;
    }
    public int getReadTimeout() {
        return 20000;
    }


}
