package com.cytavex.tools.requests;

/**
 * A kind of request, run by its own threads (RequestExecutorService).
 */
public class RequestCategory
{
	public final int id;
	public final String name;
	public final int threadNumber;

	public RequestCategory(int id, String name, int threadNumber)
	{
		this.id = id;
		this.name = name;
		this.threadNumber = threadNumber;
	}

	public int getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public int getThreadNumber()
	{
		return threadNumber;
	}
}
