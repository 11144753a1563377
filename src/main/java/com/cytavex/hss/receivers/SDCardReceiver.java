package com.cytavex.hss.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cytavex.hss.HSSDownloadManager;

/**
 * Enabled while downloads exist: when a storage is mounted or removed, the download manager
 * checks again that each download's folder can be read.
 */
public class SDCardReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		HSSDownloadManager manager = HSSDownloadManager.getInstance();
		if (manager != null)
			manager.recheckFileErrors();
	}
}
