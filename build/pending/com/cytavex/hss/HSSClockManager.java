// Build scaffold, not a stand-in: while src/main/java/com/cytavex/hss/HSSClockManager.java is left out of the build (HSS SDK,
// README), this gives HSSAgent, HSSDownload and HSSExoCache the members they name, as that class
// declares them. Nothing reaches them while HSSAgent is not initialised (its licence check
// refuses). Delete this file when the real class joins the build; javac then reports the duplicate.
package com.cytavex.hss;

import java.util.Date;

public class HSSClockManager {
	public static HSSClockManager instance = null;

	public ClockState clockState = ClockState.STATE_MUST_VALIDATE;

	public HSSClockManager() {
		throw new UnsupportedOperationException("left out of the build");
	}

	public void launchTimeRequest() {
		throw new UnsupportedOperationException("left out of the build");
	}

	public Date getSecureDate() {
		throw new UnsupportedOperationException("left out of the build");
	}

	public long getSecureTimeMillis() {
		throw new UnsupportedOperationException("left out of the build");
	}

	public static enum ClockState {
		STATE_OK,
		STATE_MUST_VALIDATE,
		STATE_HACKED
	}
}
