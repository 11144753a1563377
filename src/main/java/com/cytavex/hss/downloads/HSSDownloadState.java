/*
 * The states a download can be in, as listeners receive them.
 */
package com.cytavex.hss.downloads;

public enum HSSDownloadState
{
	WAITING, RUNNING, PAUSED, DONE, REMOVING, REMOVED
}
