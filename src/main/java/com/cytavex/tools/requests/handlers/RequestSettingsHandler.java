package com.cytavex.tools.requests.handlers;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.DefaultHttpClient;

import java.util.HashMap;

/**
 * How a request is sent and where its response goes.
 */
public interface RequestSettingsHandler
{
	DefaultHttpClient getHttpClient();

	CookieStore getCookieStore();

	boolean useCookieStore();

	void saveCookies();

	String getUserAgent();

	HashMap<String, String> getCustomHeaders();

	int getRetryCount();

	int getBufferSize();

	/** Whether an error's body is read. */
	boolean getContentOnError();

	/** Whether the response is kept in memory rather than saved to a file. */
	boolean keepDataInMemory();

	/** The folder of the files responses are saved to. */
	String getDataDirPath();

	RequestFilePolicies getExistingFilePolicy();

	boolean isProgressListenerEnabled();

	/** Whether the request of that name hands its bytes to a DataProcessor. */
	boolean processDataOnTheFly(String requestName);

	DataProcessor getDataProcessor(String requestName);
}
