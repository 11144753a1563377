package com.cytavex.hss.data;

/**
 * An error the SDK reports to the app: a type, a code within it and a message.
 */
public class HSSError
{
	public final int type;
	public final int code;
	public final String message;

	public HSSError(int type, int code, String message)
	{
		this.type = type;
		this.code = code;
		this.message = message;
	}

	@Override
	public String toString()
	{
		return "HSSError " + type + "/" + code + (message != null ? ": " + message : "");
	}
}
