package com.cytavex.hss.exceptions;

/**
 * The device id cannot be read.
 */
public class DeviceIdUnavailableException extends Exception
{
	public DeviceIdUnavailableException()
	{
		super("device id unavailable");
	}

	public DeviceIdUnavailableException(String message)
	{
		super(message);
	}
}
