package internal.core.managers;

import android.content.Context;

import java.io.File;

/**
 * Tells whether the device is rooted: an su binary in the usual folders.
 */
public class RootChecker
{
	public static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk", "/data/local/xbin/su", "/data/local/bin/su"};

	public static boolean isRooted(Context context)
	{
		for (String path : SU_PATHS)
			if (new File(path).exists())
				return true;
		return false;
	}
}
