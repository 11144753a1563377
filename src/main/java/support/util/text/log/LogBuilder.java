package support.util.text.log;

import com.cytavex.hss.HSSLog;

import java.util.HashMap;

/**
 * Builds a log line piece by piece; logs a labelled value; builds a parameter map from keys and
 * values given in turn.
 */
public class LogBuilder
{
	private final StringBuilder builder;

	private LogBuilder(Object first)
	{
		builder = new StringBuilder(String.valueOf(first));
	}

	public static LogBuilder start(Object first)
	{
		return new LogBuilder(first);
	}

	public LogBuilder append(Object part)
	{
		builder.append(part);
		return this;
	}

	@Override
	public String toString()
	{
		return builder.toString();
	}

	public static void log(String label, Object value, String tag)
	{
		HSSLog.d(tag, label + value);
	}

	public static HashMap<String, String> buildParams(String... keysAndValues)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2)
			params.put(keysAndValues[i], keysAndValues[i + 1]);
		return params;
	}
}
