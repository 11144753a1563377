package com.cytavex.hss.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cytavex.hss.HSSConnectionManager;
import com.cytavex.hss.HSSDownloadManager;

/**
 * Enabled while downloads are unfinished: tells the download manager of each change of the
 * connection, so downloads wait for or resume on the networks their constraints allow.
 */
public class WifiStateReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		HSSDownloadManager manager = HSSDownloadManager.getInstance();
		if (manager != null)
			manager.onConnectionChanged(HSSConnectionManager.getInstance().getBearerCode());
	}
}
