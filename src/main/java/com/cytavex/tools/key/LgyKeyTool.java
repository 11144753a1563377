package com.cytavex.tools.key;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Installs the application's licence key (application.key) where the native licence check reads
 * it: the files folder that HSSAgent hands to check_context.
 */
public class LgyKeyTool
{
	public static final String KEY_FILE = "application.key";

	public static void installFromStream(Context context, InputStream in) throws IOException
	{
		File key = new File(context.getFilesDir(), KEY_FILE);
		try (FileOutputStream out = new FileOutputStream(key))
		{
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; )
				out.write(buffer, 0, n);
		}
	}
}
