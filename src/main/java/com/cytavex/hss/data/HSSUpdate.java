package com.cytavex.hss.data;

/**
 * An update of the SDK the back end asks for; status 1 means it is required.
 */
public class HSSUpdate
{
	public int statusCode;

	public int getStatusCode()
	{
		return statusCode;
	}
}
