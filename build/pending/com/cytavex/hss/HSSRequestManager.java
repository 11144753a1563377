// Build scaffold, not a stand-in: while src/main/java/com/cytavex/hss/HSSRequestManager.java is left out of the build (HSS SDK,
// README), this gives HSSAgent, HSSDownload and HSSExoCache the members they name, as that class
// declares them. Nothing reaches them while HSSAgent is not initialised (its licence check
// refuses). Delete this file when the real class joins the build; javac then reports the duplicate.
package com.cytavex.hss;

public class HSSRequestManager {
	public static HSSRequestManager sInstance;

	public HSSRequestManager(HSSAgent agent) {
		throw new UnsupportedOperationException("left out of the build");
	}
}
