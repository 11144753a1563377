package com.cytavex.tools.requests.listeners;

import com.cytavex.tools.requests.handlers.RequestErrors;

import org.apache.http.Header;

/**
 * Hears when a request of the RequestManager starts, completes or fails; the name is the one the
 * request was added with.
 */
public interface IRequestStateChangeListener
{
	void onRequestStarted(int requestId, String name);

	void onRequestComplete(int requestId, byte[] response, String name, Header[] headers);

	void onRequestError(int requestId, RequestErrors error, String errorMessage, byte[] response, Header[] headers);
}
