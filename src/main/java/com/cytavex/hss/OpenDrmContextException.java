package com.cytavex.hss;

/**
 * The native DRM context could not be opened; the native error code comes with it.
 */
public class OpenDrmContextException extends RuntimeException
{
	public final int error;

	public OpenDrmContextException(String message, int error)
	{
		super(message);
		this.error = error;
	}
}
