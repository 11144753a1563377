/*
 * Runnable that moves one download into the REMOVING state through the manager it was given.
 */
package internal.core.managers;

import com.cytavex.hss.HSSDownloadManager;
import com.cytavex.hss.downloads.HSSDownloadState;

/**
 * Removes a download whose token the back end reports expired.
 */
public class DownloadCheckTask implements Runnable
{
	public final HSSDownloadManager manager;
	public final long downloadId;

	public DownloadCheckTask(HSSDownloadManager manager, long downloadId)
	{
		this.manager = manager;
		this.downloadId = downloadId;
	}

	@Override
	public void run()
	{
		// The download is looked up by its id only when the task runs, not when the task is made.
		manager.changeState(manager.getDownload(downloadId), HSSDownloadState.REMOVING);
	}
}
