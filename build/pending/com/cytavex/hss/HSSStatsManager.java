// Build scaffold, not a stand-in: while src/main/java/com/cytavex/hss/HSSStatsManager.java is left out of the build (HSS SDK,
// README), this gives HSSAgent, HSSDownload and HSSExoCache the members they name, as that class
// declares them. Nothing reaches them while HSSAgent is not initialised (its licence check
// refuses). Delete this file when the real class joins the build; javac then reports the duplicate.
package com.cytavex.hss;

import android.content.Context;

import java.util.Map;

public class HSSStatsManager {
	public static HSSStatsManager sInstance;

	public HSSStatsManager(Context context, HSSAgent agent) {
		throw new UnsupportedOperationException("left out of the build");
	}

	public void addLineToStats(int type, Map<String, String> data) {
		throw new UnsupportedOperationException("left out of the build");
	}
}
