/*
 * Defines the intent action strings for download lifecycle broadcasts. Each one is built by
 * appending an event suffix straight onto DownloadService's canonical class name, with no
 * separator between the two parts.
 */
package com.quadalix.svc;

public final class DownloadService$Broadcasts 
{
    public static final String downloadStartedAction = DownloadService.class.getCanonicalName() + "DownloadStarted"; 
    public static final String downloadCompletedAction = DownloadService.class.getCanonicalName() + "downloadCompleted";
    public static final String postProcessCompletedAction = DownloadService.class.getCanonicalName() + "downloadPostProcessCompleted";
    public static final String downloadCancelledAction = DownloadService.class.getCanonicalName() + "downloadCancelled"; 
    public static final String downloadProgressAction = DownloadService.class.getCanonicalName() + "downloadProgressUpdate"; 
    public static final String downloadErrorAction = DownloadService.class.getCanonicalName() + "downloadError";
}
