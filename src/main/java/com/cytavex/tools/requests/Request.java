/*
 * Downloads one HTTP resource on a worker thread, with retries, redirects, resume and optional
 * throttling, and delivers the body to a file, to a byte array in memory, or chunk by chunk to a
 * data processor chosen by the settings handler. run drives everything: it prepares the HTTP
 * client once, then calls executeRequest until the status leaves RUNNING or the failure count
 * reaches the retry count. Each attempt builds a fresh method object, applies the allowed headers
 * and executes it. It then reads the body through readResponse, records a redirect target for the
 * next attempt, or records an error. Status changes go through changeStatus, which notifies the
 * listener and treats CANCELLED as final; cancel may be called from another thread while an
 * attempt runs.
 */
package com.cytavex.tools.requests;

import android.net.Uri;
import android.os.StatFs;

import com.cytavex.hss.HSSLog;
import com.cytavex.tools.requests.exceptions.FileIOException;
import com.cytavex.tools.requests.exceptions.NotEnoughSpaceException;
import com.cytavex.tools.requests.handlers.DataProcessor;
import com.cytavex.tools.requests.handlers.RequestErrors;
import com.cytavex.tools.requests.handlers.RequestFilePolicies;
import com.cytavex.tools.requests.handlers.RequestSettingsHandler;
import com.cytavex.tools.requests.listeners.IRequestListener;
import com.cytavex.tools.requests.listeners.IRequestProgressListener;
import com.cytavex.tools.requests.listeners.IRequestRedirectionListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ProtocolException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class Request implements Runnable  {

	/**
	 * Lifecycle values for requestStatus; changeStatus never leaves CANCELLED, so a later cancel
	 * can still replace COMPLETE or ERROR but a cancel is never undone.
	 */
	public static final int STATUS_WAITING					= 0;
	public static final int STATUS_RUNNING					= 1;
	public static final int STATUS_COMPLETE					= 2;
	public static final int STATUS_ERROR					= 3;
	public static final int STATUS_CANCELLED				= 4;
	
	/**
	 * Values for requestType; executeRequest maps each to the matching Apache method class, and
	 * only POST gets postData attached as its body.
	 */
	public static final int HTTP_GET_REQUEST				= 0;
	public static final int HTTP_POST_REQUEST				= 1;
	public static final int HTTP_HEAD_REQUEST				= 2;
	public static final int HTTP_PUT_REQUEST				= 3;
	public static final int HTTP_DELETE_REQUEST				= 4;
	
	/**
	 * Taken from the static counter when the instance is built, so the first request gets 100, the
	 * next 101, and so on.
	 */
	public int requestId 									= nextRequestId++;
	
	public RequestErrors requestError 						= RequestErrors.NO_ERROR;
	
	public String requestErrorMessage 						= "";
	
	public int requestType 									= HTTP_GET_REQUEST;
	
	public int requestStatus 								= STATUS_WAITING;
	
	/**
	 * Attempts that ended with an error recorded; run stops retrying when this reaches the
	 * settings' retry count, and attempts that were redirected are not counted.
	 */
	public int failureCount									= 0;
	
	/**
	 * Redirects followed so far, checked against the client's MAX_REDIRECTS parameter and passed
	 * to the redirection listener.
	 */
	public int redirectCount								= 0;
	
	public String url 										= null;
	
	public boolean redirected 								= false;
	
	/**
	 * Absolute target of the last redirect, resolved against the URI that was requested; once set,
	 * every later attempt requests it instead of url.
	 */
	public String redirectedUrl 							= null;
	
	public String name 										= null;
	
	public byte[] postData 									= null;
	
	public byte[] responseBytes 							= null;
	
	/**
	 * Bytes already present for this resource: the existing file length when resuming, -1 when no
	 * file existed, then grown by each chunk read. With gzip it grows by compressed network bytes,
	 * not decompressed ones.
	 */
	public long downloadedSize 								= 0;
	
	public HttpRequestBase httpRequest;
	
	public InputStream inputStream 							= null;
	
	/**
	 * Destination of the body: a buffered file stream, possibly opened by the constructor, a
	 * ByteArrayOutputStream in memory mode, or null when a data processor consumes the data.
	 */
	public OutputStream outputStream 						= null;
	
	public DataProcessor dataProcessor 						= null;
	
	public IRequestListener requestListener 				= null;
	
	public IRequestProgressListener progressListener 		= null;
	
	public IRequestRedirectionListener redirectionListener	= null;
	
	public RequestSettingsHandler settingsHandler 			= null;
	
	public RequestCategory category 						= null;
	
	/**
	 * Per-request headers applied after the settings handler's headers, so a key present in both
	 * takes this map's value.
	 */
	public HashMap<String, String> customHeaders 			= null;
	
	/**
	 * Header names, compared ignoring case, that are not sent; Cookie and User-Agent here also
	 * change how the client is set up.
	 */
	public ArrayList<String> filteredHeaders	 			= null;
	
	public CredentialsProvider credentialsProvider;
	
	public HttpResponse httpResponse 						= null;
	
	public int statusCode 									= 0;
	
	/**
	 * Compressed bytes read from the network for a gzip response, counted by the wrapper stream in
	 * readResponse; the reading loops there use a local of the same name for chunk sizes.
	 */
	public long bytesRead 									= 0;
	
	public DefaultHttpClient httpClient;
	
	/**
	 * True once the constructor has checked the file and set the resume state, so executeRequest
	 * does not redo it.
	 */
	public boolean headersPrepared 							= false;
	
	public static int nextRequestId 						= 100;
	
	/**
	 * Shared by every request; readResponse compares it with a throughput measured in bytes per
	 * millisecond and sleeps when it is exceeded, while zero or less disables throttling.
	 */
	public static int bandwidthLimit;
	
	public Request(String name, String url, int type, byte[] postData, RequestCategory category, RequestSettingsHandler settingsHandler, IRequestListener requestListener, IRequestRedirectionListener redirectionListener, IRequestProgressListener progressListener, HashMap<String, String> customHeaders) {
		this.name 				= name;
		this.url 				= url;
		this.requestType 		= type;
		this.postData 			= postData;
		this.category 			= category;
		this.settingsHandler 	= settingsHandler;
		this.requestListener 	= requestListener;
		this.redirectionListener = redirectionListener;
		// Kept only when the settings enable it; without a listener, limit or processor
		// readResponse can use its loop that skips timing and callbacks.
		if(this.settingsHandler.isProgressListenerEnabled())
			this.progressListener 	= progressListener;
		this.customHeaders 		= customHeaders;
		// if we are not working in memory
		if(!this.settingsHandler.keepDataInMemory()) {
			// prepare file and headers now
			try {
				// Sets downloadedSize from any existing file before a file stream is opened; a
				// failure here is swallowed, headersPrepared stays false and executeRequest
				// repeats the step.
				prepareFileAndHeaders(httpRequest);
				headersPrepared = true;
			} catch (Exception e) {}
			
		}
		// In memory mode and for on-the-fly processing readResponse builds its own destination, so
		// no file is opened here.
		if(this.settingsHandler.keepDataInMemory() || this.settingsHandler.processDataOnTheFly(this.name))
			return; // no output in this case
		File directoryToStore = new File(this.getFilePath());
		if(!directoryToStore.getParentFile().exists())
			directoryToStore.getParentFile().mkdirs();
		try {
			// Under the RESUME policy the file is opened for appending, so bytes fetched with a
			// Range header land after the existing ones; any other policy truncates it.
			FileOutputStream fos = new FileOutputStream(this.getFilePath(), this.settingsHandler.getExistingFilePolicy().equals(RequestFilePolicies.RESUME));
			outputStream = new BufferedOutputStream(fos);
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets the static limit for all requests at once, including ones already reading.
	 */
	public static void limitBandwidth(int maxSpeedInOctets) {
		bandwidthLimit = maxSpeedInOctets;
	}
		
	@Override
	public void run() {
		try {
			// Checked under the same lock as changeStatus, so a request cancelled before its
			// thread starts returns here without touching the network.
			synchronized (this) {
				if(requestStatus != STATUS_WAITING)
					return; 
			}
			try {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);  
			} catch (Exception e) {
			}
			changeStatus(STATUS_RUNNING);
			// The second call returns at once when the first one already stored a client; the
			// request is marked HTTPCLIENT_ERROR only when the second call also throws.
			try {
				prepareHttpClient();
			} catch (Exception e) {
				HSSLog.e("Request", "### Exception when creating http client ###, try again");
			}
			try {
				prepareHttpClient();
			} catch (Exception e) {
				HSSLog.e("Request", "### Exception when creating http client ###, abort\t");
				requestError 		= RequestErrors.HTTPCLIENT_ERROR;
				requestErrorMessage = "An error with the Apache HttpClient occurred";
				changeStatus(STATUS_ERROR);
				return;
			}
			// Redirects and failed attempts leave the status RUNNING, so the loop issues another
			// attempt until completion, an error status or a cancel. Example: with a retry count
			// of 3, three timeouts raise failureCount to 3 and the third attempt itself sets
			// ERROR.
			while(requestStatus == STATUS_RUNNING && failureCount < settingsHandler.getRetryCount()) {
				executeRequest();
			}
			
		}
		catch (Exception e) {
			// unknown error
			HSSLog.e("Request", "### unhandled exception ###");
		}
	}
	
	// gets the http client once and applies the cookie, user agent and credentials settings
	
	public final void prepareHttpClient() {
		// The client is fetched once per request; every later attempt, including those after
		// redirects, reuses it with the same cookie, user-agent and credentials setup.
		if(httpClient != null)
			return;
		try {
			httpClient = settingsHandler.getHttpClient();
		} catch (Exception e) {
			RQMLog.e("Request", "got http client with exception:"+e);
		}
		// Filtering Cookie sets the client's cookie store to null instead of the settings' store.
		if(!isHeaderAllowed("Cookie")) {
			httpClient.setCookieStore(null);
		}
		else
			httpClient.setCookieStore(settingsHandler.getCookieStore());
		// Likewise, filtering User-Agent removes the parameter rather than setting it to the
		// settings' value.
		if(!isHeaderAllowed("User-Agent"))
			httpClient.getParams().removeParameter("http.useragent");
		else
			httpClient.getParams().setParameter("http.useragent", settingsHandler.getUserAgent());
		if(credentialsProvider != null)
			httpClient.setCredentialsProvider(credentialsProvider);
	}
	
	public final void executeRequest() {
		try {
			// A new method object is created on every attempt, so the URI and headers set below
			// follow the current redirect target and resume offset.
			switch (requestType) {
				case HTTP_DELETE_REQUEST:
					RQMLog.d("Request", "launching request DELETE for url : "+(redirectedUrl == null ? url : redirectedUrl));
					httpRequest = new HttpDelete();
					break;
				case HTTP_PUT_REQUEST: 
					RQMLog.d("Request", "launching request PUT for url : "+(redirectedUrl == null ? url : redirectedUrl));
					httpRequest = new HttpPut();
					break;
				case HTTP_HEAD_REQUEST:
					RQMLog.d("Request", "launching request HEAD for url : "+(redirectedUrl == null ? url : redirectedUrl));
					httpRequest = new HttpHead();
					break;
				case HTTP_POST_REQUEST:
					RQMLog.d("Request", "launching request POST for url : "+(redirectedUrl == null ? url : redirectedUrl));
					httpRequest = new HttpPost();
					break;
				case HTTP_GET_REQUEST:
					RQMLog.d("Request", "launching request GET for url : "+(redirectedUrl == null ? url : redirectedUrl));
					httpRequest = new HttpGet();
				break;
			}
			// URI.create throws IllegalArgumentException for a malformed URL, which the catch
			// below records as ILLEGAL_ARGUMENT_ERROR and counts as a failure.
			httpRequest.setURI(URI.create((redirectedUrl == null ? url : redirectedUrl)));
			// Settings-wide headers go first; setHeader replaces an existing value, so
			// customHeaders applied next win on the same key.
			HashMap<String, String> rsc = settingsHandler.getCustomHeaders();
			if(rsc != null) {
				Iterator<Entry<String, String>> it = rsc.entrySet().iterator();
				Entry<String, String> pairs;
				while (it.hasNext()) {
					pairs = it.next();
					if(isHeaderAllowed(pairs.getKey())) {
						httpRequest.setHeader(pairs.getKey(), pairs.getValue());
						RQMLog.d("Request", "one header is "+pairs.getKey()+" : "+pairs.getValue());
					}
					else {
						RQMLog.d("Request", "filtering header "+pairs.getKey()+" : "+pairs.getValue());
					}
				}
			}
			// Applied before prepareFileAndHeaders runs in this method, so a Range given here is
			// kept and no resume range is added over it.
			if(this.customHeaders != null) {
				Iterator<Entry<String, String>> it = customHeaders.entrySet().iterator();
				Entry<String, String> pairs;
				while (it.hasNext()) {
					pairs = it.next();
					if(isHeaderAllowed(pairs.getKey())) {
						httpRequest.setHeader(pairs.getKey(), pairs.getValue());
						RQMLog.d("Request", "one header is "+pairs.getKey()+" : "+pairs.getValue());
					}
					else {
						RQMLog.d("Request", "filtering header "+pairs.getKey()+" : "+pairs.getValue());
					}
				}
			}
			// if header not prepared , we do it now
			if(!headersPrepared && !settingsHandler.keepDataInMemory())
				prepareFileAndHeaders(httpRequest);
			// Only POST carries postData; for other types, PUT included, the array is not sent.
			if(requestType == HTTP_POST_REQUEST && postData != null) {
				HttpPost post = (HttpPost) httpRequest;
				ByteArrayEntity byeArrayEntity = new ByteArrayEntity(postData);
				post.setEntity(byeArrayEntity);
			}
			RQMLog.d("Request", "request host: "+httpRequest.getURI().getHost());
			// Client and I/O failures jump to the catch blocks below, which mostly record an error
			// but leave the status RUNNING so run retries.
			httpResponse = httpClient.execute(httpRequest);
			statusCode = httpResponse.getStatusLine().getStatusCode();
			RQMLog.d("Request", "request status code: "+statusCode);
			
			// Failures while saving cookies are ignored so they cannot turn a received response
			// into a failed attempt.
			if(httpResponse != null && settingsHandler != null && settingsHandler.useCookieStore()) {
				try {
					settingsHandler.saveCookies();
				} catch (Exception e) {
					// fail silently
				}
			}
			
			switch(statusCode) {
				case HttpStatus.SC_OK:
				case HttpStatus.SC_PARTIAL_CONTENT:
					// Content-Length of the body, or -1 when it is unknown or there is no entity.
					long totalReceived = httpResponse.getEntity() != null ? httpResponse.getEntity().getContentLength() : -1;
					// if the same than before, means there is no change
					if(statusCode == HttpStatus.SC_OK && totalReceived >= 0 && totalReceived == downloadedSize) {
						if(progressListener != null)
							progressListener.onProgressChanged(requestId, downloadedSize, downloadedSize);
						Header[] headers = httpResponse.getAllHeaders();
						if(headers != null) {
							for(int i = 0; i < headers.length; i++) {
								RQMLog.d("Request", "response header : "+headers[i].getName()+" : "+headers[i].getValue());
							}
						}
						changeStatus(STATUS_COMPLETE);
						httpRequest.abort();
						httpResponse = null;
						return;
					}
					// readResponse stops early on a cancel, so COMPLETE is set only when the
					// status is not CANCELLED.
					readResponse(httpResponse);
					RQMLog.d("Request", "readResponse complete, mRequestStatus: "+requestStatus);
					if(requestStatus != STATUS_CANCELLED)
						changeStatus(STATUS_COMPLETE);
					break;
				case HttpStatus.SC_MOVED_PERMANENTLY:
				case HttpStatus.SC_MOVED_TEMPORARILY:
				case HttpStatus.SC_TEMPORARY_REDIRECT:
				case HttpStatus.SC_SEE_OTHER:
					redirectedUrl = httpRequest.getURI().resolve(getLocationUrl(httpResponse)).toString();
					redirected = true;
					// the redirect's body is not read: aborting frees the connection for the next attempt
					httpRequest.abort();
					RQMLog.d("Request", "request redirected");
					// a loop of redirects ends as HttpClient ends it, after its maximum (100 unless set)
					int maxRedirects = httpClient.getParams().getIntParameter(ClientPNames.MAX_REDIRECTS, 100);
					// Checked before the listener is asked, so the listener never sees a count at
					// or above the limit.
					if(redirectCount >= maxRedirects) {
						requestError 		= RequestErrors.CLIENT_PROTOCOL_ERROR;
						requestErrorMessage = "Maximum redirects ("+maxRedirects+") exceeded";
						changeStatus(STATUS_ERROR);
						break;
					}
					if(redirectionListener != null) {
						RQMLog.d("Request", "request redirected, ask listener");
						// A false answer stops the request with REDIRECTION_CANCELLED; otherwise
						// the status stays RUNNING and the loop in run requests redirectedUrl
						// next.
						if(!redirectionListener.onRedirectionPossible(requestId, redirectCount, redirectedUrl)) { 
							requestError 		= RequestErrors.REDIRECTION_CANCELLED;
							requestErrorMessage = "Redirection cancelled by listener";
							changeStatus(STATUS_ERROR);
	 						break;
						}
					}
					redirectCount++;
					break;
				case HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE:
					// A 416 with bytes already on disk means the requested range starts at or
					// after the end, so the resumed file is taken as complete; with no prior bytes
					// the case falls through to the error handling below.
					if(downloadedSize > 0) {
						changeStatus(STATUS_COMPLETE);
						break;
					}
				// Every other status, 304 and 404 included, sets ERROR directly, which ends the
				// loop in run without retrying.
				default:// not handled problem here
				case HttpStatus.SC_NOT_MODIFIED:
				case HttpStatus.SC_NOT_FOUND:
					// error from server
					if(settingsHandler.getContentOnError() || settingsHandler.keepDataInMemory())
						readResponse(httpResponse);
					// The body is read first when content-on-error or memory mode is set, so
					// responseBytes can hold the server's error page; the message reads like
					// "404:Not Found".
					requestError 		= RequestErrors.HTTP_ERROR_CODE;
					requestErrorMessage = String.valueOf(statusCode)+":"+httpResponse.getStatusLine().getReasonPhrase();
					if(requestStatus != STATUS_CANCELLED)
						changeStatus(STATUS_ERROR);
					break;
			}
		} catch (SocketTimeoutException ex) {
			// These catches record the error without changing the status; failureCount grows after
			// the finally block and run decides whether to retry. The socket and host exceptions
			// must stay above the IOException catch, since they are its subclasses.
			if(httpRequest != null)
				httpRequest.abort();
			httpResponse 		= null;
			requestError 		= RequestErrors.IO_ERROR;
			requestErrorMessage	= ex.getMessage();
			ex.printStackTrace();
		} catch (SocketException ex) {
			// A socket failure also closes the output stream here; readResponse opens a new one on
			// the next attempt.
			if(outputStream != null) {
				try {
					outputStream.close();
					outputStream = null;
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
			if(httpRequest != null)
				httpRequest.abort();
			httpResponse 		= null;
			requestError 		= RequestErrors.IO_ERROR;
			requestErrorMessage	= ex.getMessage();
			ex.printStackTrace();
		} catch (UnknownHostException ex) {
			if(httpRequest != null)
				httpRequest.abort();
			httpResponse		= null;
			try {
				InetAddress.getByName(Uri.parse(url).getHost());
			} catch (UnknownHostException e) {
				// fail silently
				e.printStackTrace();
			} catch (Exception e) {
				// fail silently
				e.printStackTrace();
			}
			requestError 		= RequestErrors.UNKNOWN_HOST_ERROR;
			requestErrorMessage	= ex.getMessage();
			ex.printStackTrace();
		} catch (ClientProtocolException ex) {
			if(httpRequest != null)
				httpRequest.abort();
			httpResponse 		= null;
			requestError 		= RequestErrors.CLIENT_PROTOCOL_ERROR;
			requestErrorMessage	= ex.getMessage();
			ex.printStackTrace();
		} catch (ProtocolException ex) {
			// Also raised by getLocationUrl for a redirect without Location; recorded as
			// SERVER_PROTOCOL_ERROR and retried.
			if(httpRequest != null)
				httpRequest.abort();
			httpResponse 		= null;
			requestError 		= RequestErrors.SERVER_PROTOCOL_ERROR;
			requestErrorMessage = ex.getMessage(); 
			ex.printStackTrace();
		} catch (IllegalArgumentException ex) {
			if(httpRequest != null)
				httpRequest.abort();
			httpResponse 		= null;
			requestError 		= RequestErrors.ILLEGAL_ARGUMENT_ERROR;
			requestErrorMessage	= ex.getMessage();
			ex.printStackTrace();
		} catch (FileIOException ex) {
			// File and disk-space failures set ERROR immediately, so the loop in run does not
			// retry them.
			requestError 		= RequestErrors.FILE_IO_ERROR;
			requestErrorMessage = ex.getMessage();
			ex.printStackTrace();
			if(httpRequest != null)
				httpRequest.abort();
			httpResponse 		= null;
			changeStatus(STATUS_ERROR);
		} catch (NotEnoughSpaceException ex) {
			requestError 		= RequestErrors.NOT_ENOUGH_SPACE_ERROR;
			requestErrorMessage = ex.getMessage();
			if(httpRequest != null)
				httpRequest.abort();
			httpResponse 		= null;
			changeStatus(STATUS_ERROR);
			ex.printStackTrace();
		} catch (IllegalStateException ex) {
			if(httpRequest != null)
				httpRequest.abort();
			httpResponse 		= null;
			requestError 		= RequestErrors.ILLEGAL_ARGUMENT_ERROR;
			requestErrorMessage	= ex.getMessage();
			ex.printStackTrace();
		} catch (IOException ex) {
			
			requestError 		= RequestErrors.IO_ERROR;
			// The message text decides the classification: any IOException whose message contains
			// "time", ignoring case, becomes TIMEOUT_ERROR, and a FileNotFoundException from
			// opening the output file becomes FILE_IO_ERROR.
			if(ex.getMessage() != null && ex.getMessage().toLowerCase().contains("time"))
				requestError = RequestErrors.TIMEOUT_ERROR;
			else if(ex instanceof FileNotFoundException)
				requestError = RequestErrors.FILE_IO_ERROR;
			requestErrorMessage	= ex.getMessage();
			if(httpRequest != null)
				httpRequest.abort();
			httpResponse 		= null;
			ex.printStackTrace();
		} catch (Exception ex) {
			// Anything not caught above is recorded as ILLEGAL_ARGUMENT_ERROR and counted as a
			// failure.
			ex.printStackTrace();
			if(httpRequest != null)
				httpRequest.abort();
			httpResponse 		= null;
			requestError 		= RequestErrors.ILLEGAL_ARGUMENT_ERROR;
			requestErrorMessage	= ex.getMessage();
		}
		finally {
			try {
				// Runs for every attempt, whatever the outcome; clearing outputStream makes the
				// next attempt open a new destination.
				if(inputStream != null)
					inputStream.close();
			} catch (Exception e) {}
			try {
				if(outputStream != null)
					outputStream.close();
			} catch (Exception e) {}
			outputStream = null;
			// This runs on every attempt that reached on-the-fly processing and did not complete.
			if(dataProcessor != null && requestStatus != STATUS_COMPLETE)
				dataProcessor.onErrorReading();
			if(httpResponse != null) {
				try {
					httpResponse = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		// A redirected attempt only clears the flag. Otherwise any recorded error adds a failure,
		// and requestError is never reset between attempts.
		if(redirected)
			redirected = false;
		else if(requestError != RequestErrors.NO_ERROR)
			failureCount++;
		if(requestStatus != STATUS_COMPLETE)
			RQMLog.d("Request", "an error occured?, mRequestStatus:"+requestStatus);
		// The body is dumped only at log level 4 or higher, for attempts that did not complete and
		// left bytes in memory.
		if(requestStatus != STATUS_COMPLETE && getResponseBytes() != null && RQMLog.getLogLevel() >= 4) {
			try {
				RQMLog.d("Request", "we have response bytes:");
				RQMLog.d("Request", new String(getResponseBytes()));
			} catch (Exception e) {}
		}
		// Ends requests whose errors left the status RUNNING once retries are used up; complete
		// and cancelled requests keep their status.
		if(failureCount >= settingsHandler.getRetryCount() && requestStatus != STATUS_COMPLETE && requestStatus != STATUS_CANCELLED) {
			// out of retries
			changeStatus(STATUS_ERROR);
		}
		
	}
	
	public final long getAvailableSpace() {
		StatFs statFs = new StatFs(settingsHandler.getDataDirPath());
		// Both factors are widened to long before multiplying: 1,000,000 free blocks of 4096 bytes
		// is about 4.1 billion bytes, beyond int range.
		return (long)statFs.getAvailableBlocks() * (long)statFs.getBlockSize();
	}
	
	public void cancel(boolean force) {
		boolean wasWaiting;
		synchronized (this) {
			// Checked and switched under one lock, like the check at the start of run; if run then
			// calls changeStatus(RUNNING), CANCELLED is kept and the retry loop never starts.
			wasWaiting = requestStatus == STATUS_WAITING;
			changeStatus(STATUS_CANCELLED);
		}
		// A request that never started still holds the file stream the constructor may have
		// opened, so it is closed here.
		if(wasWaiting && outputStream != null) {
			try {
				outputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			outputStream = null;
		}
		// Forcing aborts the method in flight, interrupting a blocked read in readResponse;
		// without force the reading loops stop at their next chunk when they see CANCELLED.
		if(force && httpRequest != null) {
			httpRequest.abort();
			if(outputStream != null) {
				try {
					outputStream.close();
					outputStream = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public synchronized void changeStatus(int newStatus) {
		// CANCELLED is final and repeated values are ignored, so the listener hears each real
		// transition once; it is called while this object's lock is held and must not be null.
		if(requestStatus != newStatus && requestStatus != STATUS_CANCELLED) {
			RQMLog.d("Request", "changeStatus: "+newStatus);
			requestStatus = newStatus;
			requestListener.onRequestStateChanged(this, requestStatus);
		}
	}
	
	// GETTERS
	
	/** Method returning the category 
	 * @return returns the category this request was assigned to
	 */
	public RequestCategory getCategory() { 
		return category; 
	}
	
	/** Method returning the directory where this request will save/has saved its result (if file)
	 * @return returns the path to the directory
	 */
	public String getDirectoryPath() {
		// Gives the data directory with a trailing slash, or null in memory mode.
		if(settingsHandler.keepDataInMemory())
			return null;
		String dataDir = settingsHandler.getDataDirPath();
		if(!dataDir.endsWith("/"))
			dataDir += "/";
		return dataDir;
	}
	
	/** Method returning the downloaded size at this time
	 * @return returns the downloaded size in bytes or the size at the moment the request ended
	 */
	public long getDownloadedSize() { 
		return downloadedSize; 
	}
	
	/** Method returning the file path of this request 
	 * @return returns the path of the file of this request or <b>null</b> in case of request data kept in memory 
	 */
	public String getFilePath() {
		if(settingsHandler.keepDataInMemory())
			return null;
		String dataDir = settingsHandler.getDataDirPath();
		if(!dataDir.endsWith("/"))
			dataDir += "/";
		if(name != null && name.length() >= 1)
			return dataDir+name;
		else {
			if(url.endsWith("/")) {
				String lFile = url.substring(0, url.length()-1);
				return dataDir+lFile.substring(lFile.lastIndexOf("/")+1);
			}
			else {
				return dataDir+url.substring(url.lastIndexOf("/")+1);
			}
		}
	}
	
	/**
	 * @return returns the Id of this request object
	 */
	public int getId() { 
		return requestId; 
	}
	
	/** Method returning the URL to which the server has redirected our request to get the data.
	 * @return returns the url to which the server has redirected our request to get the data
	 */
	public String getLocationUrl(HttpResponse response) throws ProtocolException, IllegalArgumentException {
		// executeRequest calls this only for redirect statuses and records the ProtocolException
		// as SERVER_PROTOCOL_ERROR.
		if (response == null) throw new IllegalArgumentException("HTTP response may not be null");
		//get the location header to find out where to redirect to
		Header locationHeader = response.getFirstHeader("location");
		if (locationHeader == null) {
			// got a redirect response, but no location header
			throw new ProtocolException("Received redirect response " + response.getStatusLine() + " but no location header");
		}
		String location = locationHeader.getValue();
		return location;
	}
	
	/**
	 * @return returns the name of this request
	 */
	public String getName() { 
		return name; 
	}
	
	public byte[] getPostData() {
		return postData;
	}
	
	/**
	 * @return returns the URL to which this request was redirected, null if no redirection
	 */
	public String getRedirectedUrl() {
		return redirectedUrl;
	}
	
	/** Method returning the error code of this request if any in case of error, RequestErrors.NO_ERROR if not
	 * @return returns the error code of the request
	 */
	public RequestErrors getRequestError() { 
		return requestError; 
	}
	
	/** Method returning the error message of this request if any in case of error, empty string if not
	 * @return returns the error message of the request
	 */
	public String getRequestErrorMessage() { 
		return requestErrorMessage; 
	}
	
	/** Method returning the status code of this request see <b>STATUS_XXX</b> attributes definition
	 * @return returns the status code of the request
	 */
	public synchronized int getRequestStatus() { 
		return requestStatus; 
	}
	
	/** Method returning the type of this request (see <b>HTTP_XXX</b> attributes definition)
	 * @return returns the type of the request (GET, POST, PUT,...)
	 */
	public int getRequestType() { 
		return requestType; 
	}
	
	public byte[] getResponseBytes() {
		return responseBytes;
	}
	
	public Header[] getResponseHeaders() {
		// Only valid during an attempt: the finally block in executeRequest clears httpResponse,
		// so afterwards this returns null.
		return httpResponse != null ? httpResponse.getAllHeaders() : null;
	}
	
	public int getStatusCode() {
		return statusCode;
	}
	
	/** Method returning the URL of this request
	 * @return returns the URL of the request
	 */
	public String getUrl() { 
		return url; 
	}
	
	
	// SETTERS
	
	/** Method to set the credential provider to use for this request
	 * @param credProv
	 */
	public void setCredentialsProviders(CredentialsProvider credProv) {
		credentialsProvider = credProv;
	}
	
	/** Method to set the headers we do not want to send on top of the ones we could already add
	 * @param filtered Arraylist of String containing the key of the headers we want to filter/discard
	 */
	public void setFilteredHeaders(ArrayList<String> filtered) {
		filteredHeaders = filtered;
	}
	
	// INTERNAL METHODS
	
	public final boolean isHeaderAllowed(String key) {
		// A null list allows every header; names match ignoring case, so "cookie" in the list
		// filters "Cookie".
		if(filteredHeaders == null)
			return true;
		Iterator<String> it = filteredHeaders.iterator();
		while(it.hasNext()) {
			if(it.next().equalsIgnoreCase(key))
				return false;
		}
		return true;
	}
	
	/**
	 * Streams one response body into the destination chosen by the settings, updating
	 * downloadedSize and the progress listener per chunk, then stores or flushes the result and
	 * closes both streams.
	 */
	public final void readResponse(HttpResponse response) throws NotEnoughSpaceException, IOException, FileIOException {
		Header[] headers = response.getAllHeaders();
		if(headers != null) {
			for(int i = 0; i < headers.length; i++) {
				RQMLog.d("Request", "response header : "+headers[i].getName()+" : "+headers[i].getValue());
			}
		}
		
		// Reset each call so the finally block in executeRequest only reports a read error to a
		// processor prepared in this attempt.
		dataProcessor = null;
		
		// Counted down by the callback loop to spot the last chunk; -1 when the server sent no
		// length, 0 without an entity.
		long bytesToRead = response.getEntity() != null ? response.getEntity().getContentLength() : 0;
		RQMLog.d("Request", "to download for request is "+bytesToRead);
		Header contentEncoding = response.getFirstHeader("Content-Encoding");
		
		bytesRead  = 0;
		// -1 marks that no file existed: nothing of this body is downloaded yet.
		if(downloadedSize < 0) downloadedSize = 0;
		
		HttpEntity entity = response.getEntity();
		boolean gzipped = false;

		if(contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
			RQMLog.d("Request", "response is gzip encoded, using a gzipinputstream");
			// counts the compressed bytes read from the network
			inputStream = new GZIPInputStream(new FilterInputStream(entity.getContent()){
				@Override
				public synchronized int read() throws IOException { 
					bytesRead++;
					return super.read();
				}

				@Override
				public synchronized int read(byte[] buffer, int offset, int length)
						throws IOException {
					int nb = super.read(buffer, offset, length);
					bytesRead += nb;
					return nb;
				}
			});
			// Tells the loops to take chunk sizes from the compressed counter rather than from the
			// decompressed reads.
			gzipped = true;
		}
		else if(entity != null) {
			InputStream is = entity.getContent();
			inputStream = new BufferedInputStream(is);
		}
		else
			inputStream = null;
		// An on-the-fly processor takes priority over memory and file output, and is set up only
		// when there is a body to read.
		if(inputStream != null && settingsHandler.processDataOnTheFly(name)) {
			
			dataProcessor = settingsHandler.getDataProcessor(name);
			dataProcessor.prepare();
		}
		else if(settingsHandler.keepDataInMemory()) {
			// the announced length only sizes the first allocation, the stream grows with the data actually received
			int initialSize = bytesToRead > 0 ? (int) Math.min(bytesToRead, Math.max(settingsHandler.getBufferSize(), 100)) : 100;
			RQMLog.d("Request", "creating memory output stream with size : "+initialSize);
			outputStream = new ByteArrayOutputStream(initialSize);
		}
		else {
			// Reuses the stream the constructor opened; after an attempt it has been closed and
			// cleared, so later attempts reopen the file, appending only under RESUME.
			if(outputStream == null) {
				FileOutputStream fos = new FileOutputStream(getFilePath(), settingsHandler.getExistingFilePolicy().equals(RequestFilePolicies.RESUME));
				outputStream = new BufferedOutputStream(fos);
			}
		}
		if(inputStream != null ){
			int bufferSize = settingsHandler.getBufferSize();
			byte[] buffer = new byte[bufferSize];
			
			int lastProgress = 0;
			int progressThreshold = 0;
			long totalUpdatedSize = 0;
			long lastModifiedSize = 0; 
			// Shadows the field of the same name: here it is the size of the current chunk.
			int bytesRead = 0;
			long startTime = 0;
			long endTime = 0;
			long dlTime = 1;
			float rate = 0;
			// Used when nothing needs timing, callbacks or a processor; the loop only writes and
			// counts.
			if(bandwidthLimit <= 0 && dataProcessor == null && progressListener == null) {
				RQMLog.d("Request", "will start reading from input stream");
				while((bytesRead = inputStream.read(buffer, 0, bufferSize)) > -1 && requestStatus != STATUS_CANCELLED) { //break en cas d'erreur, et requete non annulée
					try {
						outputStream.write(buffer, 0, bytesRead);
						// With gzip the chunk size is replaced by the growth of the compressed
						// counter: a read yielding 4096 decompressed bytes while the counter moves
						// from 1000 to 1900 adds 900 to downloadedSize.
						totalUpdatedSize = gzipped ? (bytesRead = (int) (this.bytesRead-lastModifiedSize)) :bytesRead;
						lastModifiedSize = gzipped ? this.bytesRead : lastModifiedSize;
						downloadedSize += totalUpdatedSize;
					}
					catch (IOException e) {
						// Only write failures land here; read failures in the loop condition reach
						// executeRequest as IOException. In file mode, free space below one buffer
						// turns the failure into NotEnoughSpaceException, otherwise
						// FileIOException, and both end the request without retry.
						httpRequest.abort();
						RQMLog.d("Request", "exception when reading input stream: "+e.getMessage());
						if(outputStream != null) {
							outputStream.close();
							outputStream = null;
						}
						if(settingsHandler.keepDataInMemory())
							throw e;
						if(getAvailableSpace() < bufferSize)
							throw new NotEnoughSpaceException("There is not enough space left to finish the download");
						else
							throw new FileIOException("An error occured while writting data on file");
					}
				}
			}
			else {
				startTime = System.currentTimeMillis();
				endTime = System.currentTimeMillis();
				RQMLog.d("Request", "will start reading from input stream method 2");
				
				while((bytesRead = inputStream.read(buffer, 0, bufferSize)) > -1 && requestStatus != STATUS_CANCELLED) { //break en cas d'erreur, et requete non annulée 
					endTime = System.currentTimeMillis();
					dlTime = endTime-startTime;
					// Throughput of the last chunk in bytes per millisecond, computed from the
					// full buffer size rather than the bytes actually read.
					rate = (float) bufferSize / dlTime; // octet per ms
					try {
						if(dataProcessor != null)
							dataProcessor.onMoreDataAvailable(buffer, 0, bytesRead);
						else
							outputStream.write(buffer, 0, bytesRead);

						totalUpdatedSize = gzipped ? (bytesRead = (int) (this.bytesRead-lastModifiedSize)) :bytesRead;
						lastModifiedSize = gzipped ? this.bytesRead : lastModifiedSize;
						downloadedSize += totalUpdatedSize;
						// With gzip, bytesRead now holds compressed bytes, matching the compressed
						// Content-Length being counted down.
						bytesToRead -= bytesRead;
						lastProgress += bytesRead;
						// the listener returns the amount of bytes to wait for before the next notification
						if(progressListener != null && (lastProgress > progressThreshold || bytesToRead == 0)) {
							// The total reported is the bytes so far plus what is still announced:
							// 3000 read with 7000 left reports 3000 of 10000.
							progressThreshold = progressListener.onProgressChanged(requestId, downloadedSize, downloadedSize+bytesToRead);
							// A listener that cancels or changes the status gets the method
							// aborted, ending the reading loop.
							if(getRequestStatus() != Request.STATUS_RUNNING)
								httpRequest.abort();
							lastProgress = 0;
						}
						if(bandwidthLimit > 0 && rate > bandwidthLimit) {
							
							try {
								// Sleeps the chunk's time multiplied by whole steps of 300 over
								// the limit: 8192 bytes in 8 ms is 1024 bytes/ms, so with a limit
								// of 100 the excess 924 gives 3 steps and a 24 ms sleep; an excess
								// under 300 sleeps nothing.
								Thread.sleep(dlTime*(((long)(rate-bandwidthLimit))/300));
							} catch (InterruptedException e1) {
									e1.printStackTrace();
							}
						}
						// Restarting the clock after the sleep keeps the pause out of the next
						// chunk's measured time.
						startTime = System.currentTimeMillis();
					}
					catch (IOException e) {
						httpRequest.abort();
						RQMLog.d("Request", "exception when reading input stream: "+e.getMessage());
						if(outputStream != null) {
							outputStream.close();
							outputStream = null;
						}
						if(settingsHandler.keepDataInMemory())
							throw e;
						if(getAvailableSpace() < bufferSize)
							throw new NotEnoughSpaceException("There is not enough space left to finish the download");
						else
							throw new FileIOException("An error occured while writting data on file");
					}
				}
			}
			RQMLog.d("Request", "done reading input stream, downloaded= "+downloadedSize);
			inputStream.close();
		}
		inputStream = null;
		RQMLog.d("Request", "done reading input stream, input stream closed");
		if(requestStatus != STATUS_CANCELLED) {
			RQMLog.d("Request", "done reading input stream, entity consummed");
		}
		if(outputStream != null) {
			// In memory mode the bytes collected so far become responseBytes, also when the loop
			// stopped on a cancel.
			if(outputStream instanceof ByteArrayOutputStream)
				responseBytes = ((ByteArrayOutputStream) outputStream).toByteArray();
			else
				outputStream.flush();
			
			outputStream.close();
			outputStream = null;
		}
		RQMLog.d("Request", "done reading input stream, output closed");

		// Reached only when reading ended without an exception; executeRequest's finally block
		// calls onErrorReading for any attempt that did not complete.
		if(dataProcessor != null)
			dataProcessor.onEndReached();
	}


	public final void prepareFileAndHeaders(HttpRequestBase request) throws FileIOException {
		RQMLog.d("Request", "prepareFileAndHeaders - start");
		File fFile = null;
		// check the directory, if it does not exist, we try to create it
		String dir = getDirectoryPath();
		File directoryFile = new File(dir);
		// The second exists check accepts a directory that appeared between the first check and
		// the failed mkdirs.
		if(!directoryFile.exists() && !directoryFile.mkdirs() && !directoryFile.exists()) {
			throw new FileIOException("Could not create directory receiving the file: "+dir);
		}
		// check the file
		fFile = new File(getFilePath());
		RQMLog.d("Request", "name of the file : "+fFile.getAbsolutePath());
		// override policy: the existing file is removed
		if(fFile.exists() && (settingsHandler.getExistingFilePolicy() == RequestFilePolicies.OVERRIDE)) {
			try {
				fFile.delete();
			}
			catch (Exception e) {}
		}
		// otherwise an existing file is resumed from its current size
		else if(fFile.exists()) {
			downloadedSize = fFile.length();
		}
		else
			downloadedSize = -1;
		// if we want to resume, we ask a start range on our last size
		// if there is no existing Range header
		if(downloadedSize > 0 && request.getFirstHeader("Range") == null) {
			// A 5000-byte file gives "bytes=5000-".
			request.setHeader("Range", "bytes="+downloadedSize+"-");
		}
		if(downloadedSize > 0)
			RQMLog.d("Request", "will ask a start range of "+downloadedSize);
		RQMLog.d("Request", "prepareFileAndHeaders - done");
	}
}
