package com.cytavex.tools.data.utils;

import com.cytavex.hss.HSSLog;

/**
 * The encrypted store's log.
 */
public class SecuLog
{
	public static void log(String msg)
	{
		HSSLog.d("CryptoManager", msg);
	}
}
