/*
 * Stand-in for the robotools download library's task status enum (obfuscated as a_2; the library
 * is served by no registry). DownloadTask starts at Idle; services/BaseDownloadService sets the
 * other states as it queues, downloads, unpacks, cancels or fails a task.
 */
package eu.branebex.labs.android.robotools.services.download;

public enum a_2 {
    Idle,
    Queued,
    Downloading,
    Cancelling,
    PostProcessing,
    Completed,
    Cancelled,
    Failed
}
