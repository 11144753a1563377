// Build scaffold, not a stand-in: internal.core.managers.HSSSessionListener is named by HSSAgent but is in none of the files; it is
// written when the HSS SDK's managers join the build (README, HSS SDK). Until then this gives
// HSSAgent the members it names. Nothing reaches them while HSSAgent is not initialised (its
// licence check refuses).
package internal.core.managers;

import android.content.Context;

import com.cytavex.hss.HSSAgent;

public class HSSSessionListener {
	public static HSSSessionListener sInstance;

	public HSSSessionListener(Context context, HSSAgent agent) {
		throw new UnsupportedOperationException("left out of the build");
	}

	public Object getSetting(String name) {
		throw new UnsupportedOperationException("left out of the build");
	}
}
