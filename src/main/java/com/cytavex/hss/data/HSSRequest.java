package com.cytavex.hss.data;

/**
 * A request of HSSRequestManager to the HSS proxy itself; type 0 authenticates the device.
 */
public class HSSRequest
{
	public final int type;

	public HSSRequest(int type)
	{
		this.type = type;
	}

	public String getName()
	{
		return type == 0 ? "authenticate" : "hss-" + type;
	}
}
