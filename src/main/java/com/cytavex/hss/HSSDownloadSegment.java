package com.cytavex.hss;

import java.io.Serializable;

/**
 * One segment of a playlist, saved as the file seg_{pl_index}_{index} of the download folder.
 */
public class HSSDownloadSegment implements Serializable
{
	public String uri;
	public int pl_index;
	public int index;
	/** First byte of a byte-range segment, or -1 for a whole file. */
	public long rangeStart = -1;
	public long rangeEnd = -1;
	/** The uri as the playlist writes it. */
	public String originalUri;
	/** Milliseconds, 0 when unknown. */
	public long duration;
	public boolean downloaded;
	/** Bytes saved. */
	public long size;

	public HSSDownloadSegment(String uri, int index)
	{
		this.uri = uri;
		this.index = index;
	}
}
