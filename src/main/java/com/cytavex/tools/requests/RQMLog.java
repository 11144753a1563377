package com.cytavex.tools.requests;

import com.cytavex.hss.HSSLog;

/**
 * The request framework's log: lines go to the SDK's log while the level lets them.
 */
public class RQMLog
{
	/** 0 logs nothing, 4 logs everything (debug). */
	public static int logLevel = 4;

	public static int getLogLevel()
	{
		return logLevel;
	}

	public static void d(String tag, String msg)
	{
		if (logLevel >= 4)
			HSSLog.d(tag, msg);
	}

	public static void e(String tag, String msg)
	{
		if (logLevel >= 1)
			HSSLog.e(tag, msg);
	}
}
