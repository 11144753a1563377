package com.cytavex.hss;

/**
 * One request the download manager sent for a download: what it asks for, and the data its
 * answer is handled with (the playlist index of a playlist, the pending segment of a segment, the
 * callback of a Widevine licence).
 */
public class HSSDownloadRequest
{
	/**
	 * The manager handles an answer by the ordinal of its type.
	 */
	public enum RequestType
	{
		RequestTypePlay, RequestTypeMainFile, RequestTypeSlice, RequestTypeLicense, RequestTypePlaylist,
		RequestTypeSegment, RequestTypeKey, RequestTypeExtraFile
	}

	public final RequestType type;
	public final HSSDownload download;
	public final Object data;
	public final long startTime = System.currentTimeMillis();

	public HSSDownloadRequest(RequestType type, HSSDownload download, Object data)
	{
		this.type = type;
		this.download = download;
		this.data = data;
	}
}
