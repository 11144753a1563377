package com.cytavex.hss.utils;

/**
 * Hex text of bytes and back, and the device uuid's format.
 */
public class HSSUtils
{
	public static String getHexString(byte[] bytes)
	{
		StringBuilder hex = new StringBuilder(bytes.length * 2);
		for (byte b : bytes)
			hex.append(String.format("%02x", b));
		return hex.toString();
	}

	public static byte[] parseHexString(String hex)
	{
		hex = hex.trim();
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return bytes;
	}

	/** The first 32 hex digits of a hash as a uuid: 8-4-4-4-12. */
	public static String formatEUUID(String hash)
	{
		return hash.substring(0, 8) + "-" + hash.substring(8, 12) + "-" + hash.substring(12, 16) + "-"
				+ hash.substring(16, 20) + "-" + hash.substring(20, 32);
	}
}
