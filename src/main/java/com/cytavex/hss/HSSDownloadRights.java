package com.cytavex.hss;

import java.io.Serializable;

/**
 * The rights of a download's offline licence.
 */
public class HSSDownloadRights implements Serializable
{
	/** Plays left, -1 for no limit. */
	public final int count;
	/** Start and end of the rights in ms, -1 for none. */
	public final long start;
	public final long end;
	public final String kid;
	public final boolean changeAfterFirstPlay;

	public HSSDownloadRights(int count, long start, long end, String kid, boolean changeAfterFirstPlay)
	{
		this.count = count;
		this.start = start;
		this.end = end;
		this.kid = kid;
		this.changeAfterFirstPlay = changeAfterFirstPlay;
	}

	public long getEnd()
	{
		return end;
	}

	/**
	 * Plays are left and the licence is within its period.
	 */
	public boolean isValid()
	{
		long now = System.currentTimeMillis();
		return count != 0 && (start <= 0 || start <= now) && (end == -1 || end > now);
	}

	@Override
	public String toString()
	{
		return "count=" + count + ", start=" + start + ", end=" + end + ", kid=" + kid
				+ ", changeAfterFirstPlay=" + changeAfterFirstPlay;
	}
}
