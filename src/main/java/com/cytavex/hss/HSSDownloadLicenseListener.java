package com.cytavex.hss;

/**
 * Told when a download's licence challenge is ready and when its licence is installed.
 */
public interface HSSDownloadLicenseListener
{
	/**
	 * Returns false to take the challenge over: the manager then leaves it to the listener, which
	 * runs it when it wants.
	 */
	boolean onDownloadLicenseChallengeReady(HSSDownload download, int protectionType, ParameterRunnable challenge);

	void onDownloadLicenseInstalled(HSSDownload download, byte[] challenge);
}
