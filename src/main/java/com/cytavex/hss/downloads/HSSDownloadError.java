package com.cytavex.hss.downloads;

import com.cytavex.tools.requests.Request;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Why a download failed: a type code, where there is one a message, and the details gathered
 * while reporting it (strings, numbers, the payload received, the request that failed).
 */
public class HSSDownloadError implements Serializable
{
	public int type;
	public final String message;
	public final HashMap<String, Object> details = new HashMap<String, Object>();

	public HSSDownloadError(int type, String message)
	{
		this.type = type;
		this.message = message;
	}

	public HSSDownloadError(int type)
	{
		this(type, (String) null);
	}

	/**
	 * An error with the code the back end answered.
	 */
	public HSSDownloadError(int type, Integer code)
	{
		this(type, (String) null);
		addNumber("code", code);
	}

	public void addString(String key, String value)
	{
		details.put(key, value);
	}

	public void addNumber(String key, long value)
	{
		details.put(key, value);
	}

	public void addPayload(byte[] payload)
	{
		if (payload != null)
			details.put("payload", payload);
	}

	/**
	 * Keeps the address and the HTTP status of the request the error came from.
	 */
	public void addRequest(Request request)
	{
		if (request != null) {
			details.put("url", request.getUrl());
			details.put("http_status", (long) request.getStatusCode());
		}
	}

	@Override
	public String toString()
	{
		return "error " + type + (message != null ? ": " + message : "") + " " + details.keySet();
	}
}
