/*
 * Extra keys for DownloadService broadcasts: surah and reciter name the download, error carries a
 * failure message, and the size keys report progress.
 */
package com.quadalix.svc;

public final class DownloadService$BroadcastExtras {

	public static final String surahExtra = "surah";
	public static final String reciterExtra = "reciter";

	public static final String errorExtra = "error";

	public static final String totalSizeExtra = "totalSize";
	public static final String bytesDownloadedExtra = "bytesDownloaded";
}
