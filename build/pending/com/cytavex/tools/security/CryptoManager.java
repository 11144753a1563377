// Build scaffold, not a stand-in: while src/main/java/com/cytavex/tools/security/CryptoManager.java is left out of the build (HSS SDK,
// README), this gives HSSAgent, HSSDownload and HSSExoCache the members they name, as that class
// declares them. Nothing reaches them while HSSAgent is not initialised (its licence check
// refuses). Delete this file when the real class joins the build; javac then reports the duplicate.
package com.cytavex.tools.security;

import android.content.Context;

public class CryptoManager {
	public static void initialize(Context context, String directory) {
		throw new UnsupportedOperationException("left out of the build");
	}
}
