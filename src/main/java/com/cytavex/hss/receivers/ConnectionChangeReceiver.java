/*
 * One shared receiver passes each connectivity broadcast on to its registered listeners. It reads
 * the current bearer code from the connection manager each time a broadcast arrives.
 */
package com.cytavex.hss.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cytavex.hss.HSSConnectionManager;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Hears the system's connectivity changes and tells the SDK's parts the new bearer
 * (HSSConnectionManager.CODE_CONNECTION_*).
 */
public class ConnectionChangeReceiver extends BroadcastReceiver
{
	public interface ConnectionChangeListener
	{
		void onNewBearerCode(int code);
	}

	public static ConnectionChangeReceiver instance;

	/**
	 * The set is copy-on-write, so listeners can register or leave while a broadcast is being
	 * delivered.
	 */
	public final CopyOnWriteArraySet<ConnectionChangeListener> listeners = new CopyOnWriteArraySet<ConnectionChangeListener>();

	/**
	 * Created on first use; synchronized so that only one instance exists.
	 */
	public static synchronized ConnectionChangeReceiver getInstance()
	{
		if (instance == null)
			instance = new ConnectionChangeReceiver();
		return instance;
	}

	public void registerListener(ConnectionChangeListener listener)
	{
		listeners.add(listener);
	}

	public void unregisterListener(ConnectionChangeListener listener)
	{
		listeners.remove(listener);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		HSSConnectionManager manager = HSSConnectionManager.getInstance();
		// Before the connection manager exists, listeners are told the connection is off.
		int code = manager != null ? manager.getBearerCode() : HSSConnectionManager.CODE_CONNECTION_OFF;
		for (ConnectionChangeListener listener : listeners)
			listener.onNewBearerCode(code);
	}
}
