/*
 * Callbacks for the start, completion and failure of a request, with the Request object handed to
 * the completion and error calls.
 */
package com.cytavex.tools.requests.listeners;

import com.cytavex.tools.requests.Request;
import com.cytavex.tools.requests.handlers.RequestErrors;

import org.apache.http.Header;

/**
 * As IRequestStateChangeListener, with the request itself.
 */
public interface IRequestStateChangeListener2
{
	void onRequestStarted(int requestId, String name);

	void onRequestComplete(int requestId, byte[] response, String name, Header[] headers, Request request);

	/**
	 * The error call still carries whatever body and headers were received.
	 */
	void onRequestError(int requestId, RequestErrors error, String errorMessage, byte[] response, Header[] headers, Request request);
}
