package com.cytavex.tools.requests.handlers;

/**
 * Takes a response's bytes as they arrive, in place of a file or memory.
 */
public interface DataProcessor
{
	void prepare();

	void onMoreDataAvailable(byte[] buffer, int offset, int length);

	void onEndReached();

	void onErrorReading();
}
