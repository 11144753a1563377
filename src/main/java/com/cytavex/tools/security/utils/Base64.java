package com.cytavex.tools.security.utils;

/**
 * Base64 text of bytes and back (the JDK's standard alphabet with padding). Decoding skips
 * whitespace, as headers read from manifests and playlists may carry line breaks.
 */
public class Base64
{
	public static String encodeBytes(byte[] source)
	{
		return java.util.Base64.getEncoder().encodeToString(source);
	}

	public static String encodeBytes(byte[] source, int offset, int length)
	{
		byte[] part = new byte[Math.min(length, source.length - offset)];
		System.arraycopy(source, offset, part, 0, part.length);
		return encodeBytes(part);
	}

	public static byte[] encodeBytesToBytes(byte[] source)
	{
		return java.util.Base64.getEncoder().encode(source);
	}

	public static byte[] decode(String text)
	{
		return java.util.Base64.getMimeDecoder().decode(text);
	}

	public static byte[] decode(byte[] text)
	{
		return java.util.Base64.getMimeDecoder().decode(text);
	}
}
