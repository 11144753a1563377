package support.util.text.log;

/**
 * Builds a log line piece by piece.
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
}
