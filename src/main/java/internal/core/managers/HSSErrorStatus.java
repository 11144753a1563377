package internal.core.managers;

import com.cytavex.hss.data.HSSError;

/**
 * An error of HSSRequestManager: a status code, a detail code and a message.
 */
public class HSSErrorStatus
{
	public final int code;
	public final int detail;
	public final String message;

	public HSSErrorStatus(int code, int detail, String message)
	{
		this.code = code;
		this.detail = detail;
		this.message = message;
	}

	public static HSSError toHSSError(HSSErrorStatus status)
	{
		return status == null ? null : new HSSError(status.code, status.detail, status.message);
	}

	@Override
	public String toString()
	{
		return "HSSErrorStatus " + code + "/" + detail + (message != null ? ": " + message : "");
	}
}
