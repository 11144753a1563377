// Build scaffold, not a stand-in: internal.core.managers.DeviceVerifier is named by HSSAgent but is in none of the files; it is
// written when the HSS SDK's managers join the build (README, HSS SDK). Until then this gives
// HSSAgent the members it names. Nothing reaches them while HSSAgent is not initialised (its
// licence check refuses).
package internal.core.managers;

import android.content.Context;

import com.cytavex.hss.HSSAgent;
import com.cytavex.hss.ParameterRunnable;

public class DeviceVerifier {
	public static DeviceVerifier sInstance;

	public Settings settings;
	public TvOutputChecker tvOutputChecker;

	public DeviceVerifier(Context context, HSSAgent agent) {
		throw new UnsupportedOperationException("left out of the build");
	}

	public boolean checkRoot(ParameterRunnable onResult) {
		throw new UnsupportedOperationException("left out of the build");
	}

	public boolean isRootAllowed() {
		throw new UnsupportedOperationException("left out of the build");
	}

	public static class Settings {
		public boolean hasKey(String key) {
		throw new UnsupportedOperationException("left out of the build");
	}

		public boolean getValueBool(String key, boolean defaultValue) {
		throw new UnsupportedOperationException("left out of the build");
	}
	}

	public static class TvOutputChecker {
		public boolean checkTvOutput() {
		throw new UnsupportedOperationException("left out of the build");
	}
	}
}
