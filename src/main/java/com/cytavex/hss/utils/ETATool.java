package com.cytavex.hss.utils;

import java.util.HashMap;

/**
 * Estimates the time left of each download from the pace of its progress since it started
 * running: bytes still to fetch at the mean rate so far, in milliseconds, or -1 while unknown.
 */
public class ETATool
{
	public final HashMap<Integer, long[]> entries = new HashMap<Integer, long[]>();

	/**
	 * Starts the estimate of a download again: { start time, bytes at start, bytes now, size }.
	 */
	public synchronized void initializeForId(int id)
	{
		entries.put(id, new long[] { System.currentTimeMillis(), -1, -1, -1 });
	}

	public synchronized void addEntryForId(int id, long downloaded, long size)
	{
		long[] entry = entries.get(id);
		if (entry == null) {
			initializeForId(id);
			entry = entries.get(id);
		}
		if (entry[1] < 0) {
			entry[0] = System.currentTimeMillis();
			entry[1] = downloaded;
		}
		entry[2] = downloaded;
		entry[3] = size;
	}

	public synchronized long getETAForId(int id)
	{
		long[] entry = entries.get(id);
		if (entry == null || entry[1] < 0 || entry[3] <= 0)
			return -1;
		long elapsed = System.currentTimeMillis() - entry[0];
		long done = entry[2] - entry[1];
		if (elapsed <= 0 || done <= 0)
			return -1;
		return Math.max(0, entry[3] - entry[2]) * elapsed / done;
	}
}
