/*
 * Queues HTTP requests onto a RequestExecutorService built from the category handler, and keeps
 * each live request in requests by its id. Each Request reports back to this manager, which
 * removes finished requests and passes the result to every registered state listener. Progress and
 * redirection events also pass through it, merged across listeners. Call initialize once and then
 * setCategoryHandler before any addRequest. The listener sets are copy-on-write, so they may
 * change while events are being delivered.
 */
package com.cytavex.tools.requests;

import android.content.Context;

import com.cytavex.tools.requests.handlers.DefaultRequestSettingsHandler;
import com.cytavex.tools.requests.handlers.RequestCategoryHandler;
import com.cytavex.tools.requests.handlers.RequestSettingsHandler;
import com.cytavex.tools.requests.listeners.IRequestListener;
import com.cytavex.tools.requests.listeners.IRequestProgressListener;
import com.cytavex.tools.requests.listeners.IRequestRedirectionListener;
import com.cytavex.tools.requests.listeners.IRequestStateChangeListener;
import com.cytavex.tools.requests.listeners.IRequestStateChangeListener2;
import com.cytavex.tools.requests.threads.RequestExecutorService;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Runs the SDK's HTTP requests (Request) on the threads of their category and tells the
 * registered listeners how each ends.
 */
public class RequestManager implements IRequestListener, IRequestProgressListener, IRequestRedirectionListener
{
	/**
	 * The single manager; it is null until initialize runs.
	 */
	public static RequestManager instance;

	public Context context;
	public int certStoreResource;
	public RequestCategoryHandler categoryHandler;
	public RequestExecutorService executorService;
	public final Map<Integer, Request> requests = new ConcurrentHashMap<Integer, Request>();
	public final CopyOnWriteArraySet<IRequestStateChangeListener> stateListeners = new CopyOnWriteArraySet<IRequestStateChangeListener>();
	public final CopyOnWriteArraySet<IRequestStateChangeListener2> stateListeners2 = new CopyOnWriteArraySet<IRequestStateChangeListener2>();
	public final CopyOnWriteArraySet<IRequestProgressListener> progressListeners = new CopyOnWriteArraySet<IRequestProgressListener>();
	public final CopyOnWriteArraySet<IRequestRedirectionListener> redirectionListeners = new CopyOnWriteArraySet<IRequestRedirectionListener>();

	public RequestManager(Context context, int certStoreResource)
	{
		// Holds the application context rather than the caller's, so a short-lived activity is not
		// kept alive.
		this.context = context.getApplicationContext();
		this.certStoreResource = certStoreResource;
	}

	/**
	 * Only the first call counts. Later calls, even with another certificate store, leave the
	 * existing manager as it is.
	 */
	public static synchronized void initialize(Context context, int certStoreResource)
	{
		if (instance == null)
			instance = new RequestManager(context, certStoreResource);
	}

	public static synchronized RequestManager getInstance()
	{
		return instance;
	}

	/**
	 * Shuts down any previous executor and builds a new one on the new categories. addRequest
	 * fails with a null pointer until this has run.
	 */
	public synchronized void setCategoryHandler(RequestCategoryHandler categoryHandler)
	{
		if (executorService != null)
			executorService.shutdown();
		this.categoryHandler = categoryHandler;
		this.executorService = new RequestExecutorService(categoryHandler);
	}

	/**
	 * Uses category 0 and no extra headers.
	 */
	public int addRequest(String name, String url, int type, byte[] postData)
	{
		return addRequest(name, url, type, postData, 0, null);
	}

	public int addRequest(String name, String url, int type, byte[] postData, int category, HashMap<String, String> headers)
	{
		// Each request gets its own settings handler, built with the certificate store given at
		// initialize.
		return addRequest(name, url, type, postData, category, new DefaultRequestSettingsHandler(context, certStoreResource), true, headers);
	}

	/**
	 * @param withListeners whether the registered progress and redirection listeners hear the request
	 * @return the request's id, which the state listeners get back
	 */
	public synchronized int addRequest(String name, String url, int type, byte[] postData, int category, RequestSettingsHandler settings, boolean withListeners, HashMap<String, String> headers)
	{
		// When several categories share the id, the last one wins. An unknown id leaves the
		// category null.
		RequestCategory requestCategory = null;
		for (RequestCategory c : categoryHandler.getCategories())
			if (c.getId() == category)
				requestCategory = c;
		// This manager is passed in as the request's listener. Only when withListeners is true is
		// it also passed as the progress and redirection listener, and it relays those events to
		// the registered sets.
		Request request = new Request(name, url, type, postData, requestCategory, settings, this,
				withListeners ? this : null, withListeners ? this : null, headers);
		requests.put(request.getId(), request);
		executorService.addRequest(request);
		return request.getId();
	}

	public boolean cancelRequest(int requestId, boolean mayInterruptIfRunning, boolean notify)
	{
		// The request is removed first, so a second cancel of the same id returns false at once.
		Request request = requests.remove(requestId);
		if (request == null)
			return false;
		// Without notify, requestListener is cleared before cancelling, so the cancellation is not
		// reported through it.
		if (!notify)
			request.requestListener = null;
		request.cancel(mayInterruptIfRunning);
		return executorService.cancelRequest(requestId, mayInterruptIfRunning);
	}

	public void registerStateChangeListener(IRequestStateChangeListener listener)
	{
		stateListeners.add(listener);
	}

	public void unregisterStateChangeListener(IRequestStateChangeListener listener)
	{
		stateListeners.remove(listener);
	}

	public void registerStateChangeListener(IRequestStateChangeListener2 listener)
	{
		stateListeners2.add(listener);
	}

	public void registerProgressListener(IRequestProgressListener listener)
	{
		progressListeners.add(listener);
	}

	public void registerRedirectionListener(IRequestRedirectionListener listener)
	{
		redirectionListeners.add(listener);
	}

	@Override
	public void onRequestStateChanged(Request request, int status)
	{
		int id = request.getId();
		String name = request.getName();
		if (status == Request.STATUS_RUNNING)
		{
			for (IRequestStateChangeListener l : stateListeners)
				l.onRequestStarted(id, name);
			for (IRequestStateChangeListener2 l : stateListeners2)
				l.onRequestStarted(id, name);
		}
		else if (status == Request.STATUS_COMPLETE)
		{
			// The request is forgotten before listeners are told, so a listener that cancels this
			// id gets false.
			finish(id);
			// A response saved to a file is reported by the file's path.
			String where = request.getFilePath() != null ? request.getFilePath() : name;
			for (IRequestStateChangeListener l : stateListeners)
				l.onRequestComplete(id, request.getResponseBytes(), where, request.getResponseHeaders());
			for (IRequestStateChangeListener2 l : stateListeners2)
				l.onRequestComplete(id, request.getResponseBytes(), where, request.getResponseHeaders(), request);
		}
		else if (status == Request.STATUS_ERROR)
		{
			finish(id);
			for (IRequestStateChangeListener l : stateListeners)
				l.onRequestError(id, request.getRequestError(), request.getRequestErrorMessage(), request.getResponseBytes(), request.getResponseHeaders());
			for (IRequestStateChangeListener2 l : stateListeners2)
				l.onRequestError(id, request.getRequestError(), request.getRequestErrorMessage(), request.getResponseBytes(), request.getResponseHeaders(), request);
		}
	}

	/**
	 * Drops the request from both the id map and the executor.
	 */
	public final void finish(int requestId)
	{
		requests.remove(requestId);
		executorService.removeRequest(requestId);
	}

	@Override
	public int onProgressChanged(int requestId, long downloaded, long total)
	{
		// Each listener returns a value and the largest one wins: listeners returning 3 and 5 give
		// 5. With no listeners registered, the result is 0.
		int next = 0;
		for (IRequestProgressListener l : progressListeners)
			next = Math.max(next, l.onProgressChanged(requestId, downloaded, total));
		return next;
	}

	@Override
	public boolean onRedirectionPossible(int requestId, int redirectCount, String url)
	{
		// Any one listener refusing stops the redirect. With no listeners, the redirect is
		// allowed.
		for (IRequestRedirectionListener l : redirectionListeners)
			if (!l.onRedirectionPossible(requestId, redirectCount, url))
				return false;
		return true;
	}
}
