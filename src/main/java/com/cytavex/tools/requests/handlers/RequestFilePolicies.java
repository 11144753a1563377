package com.cytavex.tools.requests.handlers;

/**
 * What a request saving to a file does with a file already there.
 */
public enum RequestFilePolicies
{
	/** The file is replaced. */
	OVERRIDE,
	/** The download goes on from the file's size. */
	RESUME
}
