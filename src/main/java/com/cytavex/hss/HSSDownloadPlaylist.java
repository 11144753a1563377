package com.cytavex.hss;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One playlist of a download, saved as the file pl_{globalIndex} of its folder.
 */
public class HSSDownloadPlaylist implements Serializable
{
	public String url;
	public String redirectedUri;
	public int globalIndex;
	/** Whether this playlist is downloaded. */
	public boolean download;
	public ArrayList<HSSDownloadSegment> segments;
	/** Position among the variants of the master playlist, -1 for a rendition. */
	public int index;
	public int qualityIndex;
	/** "video", or the TYPE of a rendition (AUDIO, SUBTITLES). */
	public String type;
	public long bitrate;
	public int width;
	public int height;
	public String originalUrl;
	/** Whether a redirection of its url has been looked for. */
	public boolean redirectionChecked;

	public void addSegment(HSSDownloadSegment segment)
	{
		if (segments == null)
			segments = new ArrayList<HSSDownloadSegment>();
		segments.add(segment);
	}
}
