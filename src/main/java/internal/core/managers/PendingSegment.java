package internal.core.managers;

import com.cytavex.hss.HSSDownloadSegment;

/**
 * A segment of a download still to fetch: its address, its byte range and the file it is saved
 * as (seg_{playlist}_{index} in the download folder).
 */
public class PendingSegment
{
	public final String url;
	public final String fileName;
	/** Whether its request runs; cleared when the download is interrupted. */
	public boolean running;
	public final long rangeStart;
	public final long rangeEnd;
	public final int index;
	public final HSSDownloadSegment segment;

	public PendingSegment(String url, String fileName, boolean running, long rangeStart, long rangeEnd, int index,
			HSSDownloadSegment segment)
	{
		this.url = url;
		this.fileName = fileName;
		this.running = running;
		this.rangeStart = rangeStart;
		this.rangeEnd = rangeEnd;
		this.index = index;
		this.segment = segment;
	}
}
