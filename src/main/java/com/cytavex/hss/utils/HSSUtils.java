package com.cytavex.hss.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Hex text of bytes and back, the device uuid's format, the start of a file, and the folders
 * downloads may be saved in.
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

	/**
	 * The first bytes of a file, at most max; null when it cannot be read.
	 */
	public static byte[] getDataAtPath(String path, int max)
	{
		if (path == null)
			return null;
		try (FileInputStream in = new FileInputStream(path))
		{
			return in.readNBytes(max);
		}
		catch (IOException e)
		{
			return null;
		}
	}

	/**
	 * The folders named sub in each external storage the app may write to.
	 */
	public static List<String> getPossibleSaveLocations(Context context, String sub)
	{
		List<String> locations = new ArrayList<String>();
		for (File dir : context.getExternalFilesDirs(sub))
			if (dir != null)
				locations.add(dir.getAbsolutePath());
		return locations;
	}
}
