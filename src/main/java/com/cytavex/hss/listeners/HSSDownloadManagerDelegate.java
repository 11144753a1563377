package com.cytavex.hss.listeners;

import com.cytavex.hss.HSSDownload;

/**
 * Asked by the download manager to refresh a download's stream or licence information.
 */
public interface HSSDownloadManagerDelegate
{
	void onDownloadUpdateStreamInformation(HSSDownload download);

	void onDownloadUpdateLicenseAcquisitionInformation(HSSDownload download);
}
