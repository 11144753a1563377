package com.cytavex.tools.requests.handlers;

import android.content.Context;

import org.apache.http.client.CookieStore;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

import java.io.InputStream;
import java.security.KeyStore;
import java.util.HashMap;

/**
 * The settings of a plain request: response in memory (or in files under the app's files
 * folder), two tries, cookies kept for the process. With a certificate store (a raw resource
 * holding a keystore, password "KEYSTORE_PASSWORD") HTTPS goes through TlsSniSocketFactory,
 * which trusts that store; without one, through the platform's defaults.
 */
public class DefaultRequestSettingsHandler implements RequestSettingsHandler
{
	public static final CookieStore cookieStore = new BasicCookieStore();

	public Context context;
	public int certStoreResource;
	public boolean keepInMemory = true;

	public DefaultRequestSettingsHandler(Context context, int certStoreResource)
	{
		this.context = context;
		this.certStoreResource = certStoreResource;
	}

	public void setKeepInMemory(boolean keepInMemory)
	{
		this.keepInMemory = keepInMemory;
	}

	@Override
	public DefaultHttpClient getHttpClient()
	{
		DefaultHttpClient client = new DefaultHttpClient();
		// Request follows redirections itself, asking its listener first.
		client.getParams().setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, false);
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 30000);
		if (certStoreResource != 0)
		{
			try (InputStream in = context.getResources().openRawResource(certStoreResource))
			{
				KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
				store.load(in, "KEYSTORE_PASSWORD".toCharArray());
				client.getConnectionManager().getSchemeRegistry().register(new Scheme("https", new TlsSniSocketFactory(store), 443));
			}
			catch (Exception e)
			{
				throw new IllegalStateException("certificate store unreadable", e);
			}
		}
		return client;
	}

	@Override
	public CookieStore getCookieStore()
	{
		return cookieStore;
	}

	@Override
	public boolean useCookieStore()
	{
		return true;
	}

	@Override
	public void saveCookies()
	{
	}

	@Override
	public String getUserAgent()
	{
		return System.getProperty("http.agent");
	}

	@Override
	public HashMap<String, String> getCustomHeaders()
	{
		return null;
	}

	@Override
	public int getRetryCount()
	{
		return 2;
	}

	@Override
	public int getBufferSize()
	{
		return 8192;
	}

	@Override
	public boolean getContentOnError()
	{
		return true;
	}

	@Override
	public boolean keepDataInMemory()
	{
		return keepInMemory;
	}

	@Override
	public String getDataDirPath()
	{
		return context.getFilesDir().getAbsolutePath();
	}

	@Override
	public RequestFilePolicies getExistingFilePolicy()
	{
		return RequestFilePolicies.OVERRIDE;
	}

	@Override
	public boolean isProgressListenerEnabled()
	{
		return true;
	}

	@Override
	public boolean processDataOnTheFly(String requestName)
	{
		return false;
	}

	@Override
	public DataProcessor getDataProcessor(String requestName)
	{
		return null;
	}
}
