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
}
