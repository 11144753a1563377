package com.cytavex.tools.requests.exceptions;

/**
 * The storage cannot hold a response.
 */
public class NotEnoughSpaceException extends Exception
{
	public NotEnoughSpaceException(String message)
	{
		super(message);
	}
}
