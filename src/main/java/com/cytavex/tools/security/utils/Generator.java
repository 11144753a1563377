package com.cytavex.tools.security.utils;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;

/**
 * Keys of the encrypted store, bound to the app and the device, and random names and keys.
 */
public class Generator
{
	public static final SecureRandom random = new SecureRandom();

	/** The key of the store's own settings: from the package name and the device's Android id. */
	public static byte[] generateFirstKey(Context context)
	{
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return CUtils.digest("SHA-256", (context.getPackageName() + ":" + androidId).getBytes(StandardCharsets.UTF_8));
	}

	/** The key of the store's master key file: the first key with the store's random key part. */
	public static byte[] generateSecondKey(Context context, HashMap<String, Object> store)
	{
		Object part = store.get("klmno");
		if (part == null)
			return null;
		return CUtils.digest("SHA-256", (CUtils.hex(generateFirstKey(context)) + part).getBytes(StandardCharsets.UTF_8));
	}

	public static byte[] generateSecretKeyBytes(int length)
	{
		byte[] key = new byte[length];
		random.nextBytes(key);
		return key;
	}

	public static String getRandomHexString(int length)
	{
		return CUtils.hex(generateSecretKeyBytes((length + 1) / 2)).substring(0, length);
	}
}
