package com.cytavex.tools.requests.listeners;

/**
 * Hears a download's progress.
 */
public interface IRequestProgressListener
{
	/**
	 * @return how many bytes to read before the next call
	 */
	int onProgressChanged(int requestId, long downloaded, long total);
}
