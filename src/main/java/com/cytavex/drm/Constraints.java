package com.cytavex.drm;

/**
 * The rights of a PlayReady licence, filled by the native rights check: plays left (-1 for no
 * limit), start and end in ms (-1 for none), and whether they change after the first play.
 */
public class Constraints
{
	public int count = -1;
	public long start = -1;
	public long end = -1;
	public boolean changeAfterFirstPlay;

	public int getCount() { return count; }

	public long getStart() { return start; }

	public long getEnd() { return end; }

	public boolean isChangeAfterFirstPlay() { return changeAfterFirstPlay; }
}
