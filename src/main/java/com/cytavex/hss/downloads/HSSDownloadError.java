package com.cytavex.hss.downloads;

import java.io.Serializable;

/**
 * Why a download failed: a type code and, where there is one, a message.
 */
public class HSSDownloadError implements Serializable
{
	public final int type;
	public final String message;

	public HSSDownloadError(int type, String message)
	{
		this.type = type;
		this.message = message;
	}
}
