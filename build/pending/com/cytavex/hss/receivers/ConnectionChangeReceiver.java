// Build scaffold, not a stand-in: com.cytavex.hss.receivers.ConnectionChangeReceiver is named by HSSAgent but is in none of the files; it is
// written when the HSS SDK's managers join the build (README, HSS SDK). Until then this gives
// HSSAgent the members it names. Nothing reaches them while HSSAgent is not initialised (its
// licence check refuses).
package com.cytavex.hss.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ConnectionChangeReceiver extends BroadcastReceiver {
	public static ConnectionChangeReceiver getInstance() {
		throw new UnsupportedOperationException("left out of the build");
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		throw new UnsupportedOperationException("left out of the build");
	}
}
