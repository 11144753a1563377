package com.cytavex.tools.security.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Key;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The SDK's hashes and ciphers: the HSS hash (SHA-256), MD5 of bytes and files, a stream cipher
 * (AES in counter mode; key and counter block are the first 16 bytes of the SHA-256 of the bytes
 * given, so keys of any length serve, the empty one too), files written and read through it, and
 * the platform's ciphers by name.
 */
public class CUtils
{
	public static byte[] hssHashRaw(String data)
	{
		return digest("SHA-256", data.getBytes(StandardCharsets.UTF_8));
	}

	public static String hssHash(String data)
	{
		return hex(hssHashRaw(data));
	}

	public static String hssHash(byte[] data)
	{
		return hex(digest("SHA-256", data));
	}

	/** MD5 of bytes. */
	public static byte[] nMSRaw(byte[] data)
	{
		return digest("MD5", data);
	}

	/** MD5 of a file, as hex. */
	public static String nMS(String path) throws Exception
	{
		MessageDigest md = MessageDigest.getInstance("MD5");
		try (InputStream in = new FileInputStream(path))
		{
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; )
				md.update(buffer, 0, n);
		}
		return hex(md.digest());
	}

	public static String hash(byte[] data, String algorithm)
	{
		return hex(digest(algorithm, data));
	}

	/** Whether the device is rooted: an su binary in the usual folders. */
	public static boolean nCR()
	{
		for (String path : new String[] {"/system/bin/su", "/system/xbin/su", "/sbin/su"})
			if (new File(path).exists())
				return true;
		return false;
	}

	/** The stream cipher: the same call encrypts and decrypts. */
	public static byte[] nDBCTR(byte[] key, byte[] iv, byte[] data)
	{
		try
		{
			Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(digest("SHA-256", key), 16), "AES"),
					new IvParameterSpec(Arrays.copyOf(digest("SHA-256", iv == null ? new byte[0] : iv), 16)));
			return cipher.doFinal(data);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public static boolean encodeBytesToFileNative(byte[] key, byte[] iv, byte[] data, String path)
	{
		try (FileOutputStream out = new FileOutputStream(path))
		{
			out.write(nDBCTR(key, iv, data));
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public static byte[] decodeFileNative(byte[] key, byte[] iv, String path)
	{
		try
		{
			return nDBCTR(key, iv, Files.readAllBytes(new File(path).toPath()));
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public static byte[] encodeBytes(String algorithm, String mode, String padding, Key key, byte[] iv, byte[] data) throws Exception
	{
		return crypt(Cipher.ENCRYPT_MODE, algorithm, mode, padding, key, iv, data);
	}

	public static byte[] decodeBytes(String algorithm, String mode, String padding, Key key, byte[] iv, byte[] data) throws Exception
	{
		return crypt(Cipher.DECRYPT_MODE, algorithm, mode, padding, key, iv, data);
	}

	public static byte[] crypt(int op, String algorithm, String mode, String padding, Key key, byte[] iv, byte[] data) throws Exception
	{
		Cipher cipher = Cipher.getInstance(algorithm + "/" + mode + "/" + padding);
		if (iv != null)
			cipher.init(op, key, new IvParameterSpec(iv));
		else
			cipher.init(op, key);
		return cipher.doFinal(data);
	}

	public static byte[] digest(String algorithm, byte[] data)
	{
		try
		{
			return MessageDigest.getInstance(algorithm).digest(data);
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	public static String hex(byte[] bytes)
	{
		StringBuilder hex = new StringBuilder(bytes.length * 2);
		for (byte b : bytes)
			hex.append(String.format("%02x", b));
		return hex.toString();
	}

	/**
	 * Bytes free for the app at a path (its nearest existing folder).
	 */
	public static long getAvailable(String path)
	{
		File file = new File(path);
		while (file != null && !file.exists())
			file = file.getParentFile();
		return file != null ? file.getUsableSpace() : 0;
	}
}
