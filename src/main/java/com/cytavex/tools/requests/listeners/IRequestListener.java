package com.cytavex.tools.requests.listeners;

import com.cytavex.tools.requests.Request;

/**
 * Hears each status change of a request (Request.STATUS_*).
 */
public interface IRequestListener
{
	void onRequestStateChanged(Request request, int status);
}
