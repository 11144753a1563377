package internal.core.managers;

import com.cytavex.hss.HSSDownload;
import com.cytavex.hss.HSSDownloadManager;

/**
 * Runs the next step of a download on the manager's executor.
 */
public class DownloadTask implements Runnable
{
	public final HSSDownloadManager manager;
	public final HSSDownload download;

	public DownloadTask(HSSDownloadManager manager, HSSDownload download)
	{
		this.manager = manager;
		this.download = download;
	}

	@Override
	public void run()
	{
		manager.launchStep(download);
	}
}
