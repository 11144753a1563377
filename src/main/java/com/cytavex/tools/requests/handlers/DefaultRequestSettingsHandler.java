/*
 * Builds the settings a request runs with. Each getHttpClient call makes a new Apache client with
 * fixed timeouts, with redirects turned off, and with an https scheme on port 443 whose socket
 * factory depends on certStoreResource. Most other getters return constants; keepDataInMemory and
 * getDataDirPath read the mutable fields, so changes to those fields take effect when the next
 * request reads them. Cookies sit in one static store that every instance shares. PlatformTls
 * wraps a default TLS context and adds host-name checking to the sockets it connects or layers.
 */
package com.cytavex.tools.requests.handlers;

import android.content.Context;

import org.apache.http.client.CookieStore;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeLayeredSocketFactory;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.util.HashMap;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

/**
 * The settings of a plain request: response in memory (or in files under the app's files
 * folder), two tries, cookies kept for the process. With a certificate store (a raw resource
 * holding a keystore, password "KEYSTORE_PASSWORD") HTTPS goes through TlsSniSocketFactory,
 * which trusts that store; without one, through the platform's TLS (PlatformTls: the platform
 * framework's own org.apache.http SSLSocketFactory predates HttpClient 4.5's connection API).
 */
public class DefaultRequestSettingsHandler implements RequestSettingsHandler
{
	/**
	 * Static, so every handler instance and every request share one cookie jar; nothing in this
	 * class writes it anywhere.
	 */
	public static final CookieStore cookieStore = new BasicCookieStore();

	public Context context;
	/**
	 * A raw resource id; 0 means none, which makes getHttpClient register PlatformTls instead.
	 */
	public int certStoreResource;
	/**
	 * Returned by keepDataInMemory; false sends responses to files under getDataDirPath.
	 */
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
		// A new client on each call, so the params and scheme registered below belong to this
		// client alone.
		DefaultHttpClient client = new DefaultHttpClient();
		// Request follows redirections itself, asking its listener first.
		client.getParams().setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, false);
		// Milliseconds: 15 s to connect and 30 s of read silence; PlatformTls reads both back from
		// these params when it connects.
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 30000);
		if (certStoreResource != 0)
		{
			// try-with-resources closes the raw resource stream whether or not the load succeeds.
			try (InputStream in = context.getResources().openRawResource(certStoreResource))
			{
				KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
				store.load(in, "KEYSTORE_PASSWORD".toCharArray());
				client.getConnectionManager().getSchemeRegistry().register(new Scheme("https", new TlsSniSocketFactory(store), 443));
			}
			catch (Exception e)
			{
				// A missing resource, an unknown format or a failed password check stops the
				// client build here; it does not fall back to platform trust.
				throw new IllegalStateException("certificate store unreadable", e);
			}
		}
		else
			client.getConnectionManager().getSchemeRegistry().register(new Scheme("https", 443, new PlatformTls()));
		return client;
	}

	/** TLS sockets of the platform's trust, checking the host name as HTTPS does. */
	public static class PlatformTls implements SchemeLayeredSocketFactory
	{
		public final javax.net.ssl.SSLSocketFactory factory;

		public PlatformTls()
		{
			try
			{
				SSLContext context = SSLContext.getInstance("TLS");
				// Null key managers, trust managers and random source select the platform
				// defaults, so the device's trusted roots judge server certificates.
				context.init(null, null, null);
				factory = context.getSocketFactory();
			}
			catch (Exception e)
			{
				throw new IllegalStateException(e);
			}
		}

		public static Socket checked(Socket socket) throws IOException
		{
			SSLSocket tls = (SSLSocket) socket;
			SSLParameters parameters = tls.getSSLParameters();
			// Must be set before startHandshake; the handshake then matches the certificate
			// against the host name as well as checking the chain.
			parameters.setEndpointIdentificationAlgorithm("HTTPS");
			tls.setSSLParameters(parameters);
			// Handshaking at once raises certificate or name failures here as IOException, before
			// any request bytes are sent.
			tls.startHandshake();
			return tls;
		}

		@Override
		public Socket createSocket(HttpParams params) throws IOException
		{
			return factory.createSocket();
		}

		@Override
		public Socket connectSocket(Socket socket, InetSocketAddress remote, InetSocketAddress local, HttpParams params) throws IOException
		{
			// Uses the socket from createSocket when the connection manager passes one in.
			Socket s = socket != null ? socket : factory.createSocket();
			if (local != null)
				s.bind(local);
			// The timeouts come from the client's params: 15000 and 30000 ms with a client from
			// getHttpClient.
			s.connect(remote, HttpConnectionParams.getConnectionTimeout(params));
			s.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
			return checked(s);
		}

		@Override
		public Socket createLayeredSocket(Socket socket, String target, int port, HttpParams params) throws IOException
		{
			// autoClose is true, so closing the TLS socket also closes the plain socket it wraps.
			return checked(factory.createSocket(socket, target, port, true));
		}

		@Override
		public boolean isSecure(Socket socket)
		{
			return socket instanceof SSLSocket;
		}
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
		// The app's private internal files folder.
		return context.getFilesDir().getAbsolutePath();
	}

	@Override
	public RequestFilePolicies getExistingFilePolicy()
	{
		// A file left from an earlier download is written again from the start rather than
		// resumed.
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
		// false for every request name, so responses go to memory or files rather than to a
		// DataProcessor; the null below matches this.
		return false;
	}

	@Override
	public DataProcessor getDataProcessor(String requestName)
	{
		return null;
	}
}
