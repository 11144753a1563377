// Build scaffold, not a stand-in: while src/main/java/com/cytavex/hss/PK12DRMHandler.java is left out of the build (HSS SDK,
// README), this gives HSSAgent, HSSDownload and HSSExoCache the members they name, as that class
// declares them. Nothing reaches them while HSSAgent is not initialised (its licence check
// refuses). Delete this file when the real class joins the build; javac then reports the duplicate.
package com.cytavex.hss;

import android.content.Context;

import internal.core.managers.DrmHandler;

public class PK12DRMHandler implements DrmHandler {
	public static PK12DRMHandler instance;

	public PK12DRMHandler(Context context) {
		throw new UnsupportedOperationException("left out of the build");
	}
}
