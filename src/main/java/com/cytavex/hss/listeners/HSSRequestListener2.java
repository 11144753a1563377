/*
 * There are two callbacks, one on success and one on error, each keyed by request id.
 */
package com.cytavex.hss.listeners;

import com.cytavex.hss.data.HSSError;
import com.cytavex.tools.requests.Request;

import java.util.Map;

/**
 * As HSSRequestListener, with the HTTP exchange itself.
 */
public interface HSSRequestListener2
{
	void onHSSRequestComplete(int requestId, byte[] response, String alternateName, String url, Map<String, String> headers, Request request);

	/**
	 * The error also carries what the server did send: its body, its status code and its headers.
	 */
	void onHSSRequestError(int requestId, HSSError error, byte[] response, String url, int statusCode, Map<String, String> headers, Request request);
}
