package com.cytavex.tools.requests.listeners;

/**
 * Asked before a request follows a redirection.
 */
public interface IRequestRedirectionListener
{
	/**
	 * @return false to cancel the request
	 */
	boolean onRedirectionPossible(int requestId, int redirectCount, String url);
}
