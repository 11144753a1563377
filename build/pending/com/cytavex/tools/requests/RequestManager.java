// Build scaffold, not a stand-in: com.cytavex.tools.requests.RequestManager is named by HSSAgent but is in none of the files; it is
// written when the HSS SDK's managers join the build (README, HSS SDK). Until then this gives
// HSSAgent the members it names. Nothing reaches them while HSSAgent is not initialised (its
// licence check refuses).
package com.cytavex.tools.requests;

import android.content.Context;

public class RequestManager {
	public static void initialize(Context context, int certStoreResource) {
		throw new UnsupportedOperationException("left out of the build");
	}

	public static RequestManager getInstance() {
		throw new UnsupportedOperationException("left out of the build");
	}

	public void setCategoryHandler(Object categoryHandler) {
		throw new UnsupportedOperationException("left out of the build");
	}
}
