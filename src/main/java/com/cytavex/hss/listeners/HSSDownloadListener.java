package com.cytavex.hss.listeners;

import com.cytavex.hss.HSSDownload;
import com.cytavex.hss.downloads.HSSDownloadError;
import com.cytavex.hss.downloads.HSSDownloadState;
import com.cytavex.hss.downloads.HSSDownloadStatus;

/**
 * Told of each change of a download: its state, its status, its error and its progress.
 */
public interface HSSDownloadListener
{
	void onDownloadStateChanged(HSSDownload download, HSSDownloadState state);

	void onDownloadStatusChanged(HSSDownload download, HSSDownloadStatus status);

	void onDownloadErrorChanged(HSSDownload download, HSSDownloadError error);

	void onDownloadProgressChanged(HSSDownload download, long downloaded, long size, double percent);
}
