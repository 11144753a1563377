package internal.core.managers;

import android.content.Context;

/**
 * Loads a native library of the app by its short name.
 */
public class NativeLibraryLoader
{
	public static void loadLibrary(Context context, String name)
	{
		System.loadLibrary(name);
	}
}
