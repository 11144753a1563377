// Build scaffold, not a stand-in: while src/main/java/com/cytavex/hss/HSSAuthentManager.java is left out of the build (HSS SDK,
// README), this gives HSSAgent, HSSDownload and HSSExoCache the members they name, as that class
// declares them. Nothing reaches them while HSSAgent is not initialised (its licence check
// refuses). Delete this file when the real class joins the build; javac then reports the duplicate.
package com.cytavex.hss;

import android.content.Context;

import com.cytavex.hss.exceptions.DeviceIdUnavailableException;

public class HSSAuthentManager {
	public static HSSAuthentManager instance = null;

	public HSSAuthentManager(Context context, HSSAgent agent) {
		throw new UnsupportedOperationException("left out of the build");
	}

	public String getStoredUuid() {
		throw new UnsupportedOperationException("left out of the build");
	}

	public String getDeviceId() throws DeviceIdUnavailableException {
		throw new UnsupportedOperationException("left out of the build");
	}

	public String getRomId() {
		throw new UnsupportedOperationException("left out of the build");
	}
}
