package com.cytavex.tools.requests.exceptions;

/**
 * The file a response is saved to cannot be written.
 */
public class FileIOException extends Exception
{
	public FileIOException(String message)
	{
		super(message);
	}
}
