/*
 * Creates TLS sockets for Apache HttpClient that send SNI, check the host name and trust the
 * certificates of a key store given at construction. The constructor builds key and trust manager
 * factories from that one store. createSocket wraps the store's first trust manager so that
 * date-related rejections are checked again through isCertificateValid. isCertificateValid uses
 * the agent's clock state and time, and isPathTrusted then builds a PKIX path to the store's
 * certificates. connectSocket closes any socket it is given and makes a fresh connection to the
 * host through createSocket.
 */
package com.cytavex.tools.requests.handlers;

import android.net.SSLCertificateSocketFactory;
import android.os.Build;

import com.cytavex.hss.HSSAgent;
import com.cytavex.hss.HSSLog;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.StrictHostnameVerifier;
import org.apache.http.params.HttpParams;

@SuppressWarnings("deprecation")
public class TlsSniSocketFactory implements LayeredSocketFactory {
	
	/**
	 * Applied in createSocket after the handshake; a failed match throws
	 * SSLPeerUnverifiedException instead of returning the socket.
	 */
	public final HostnameVerifier hostnameVerifier = new StrictHostnameVerifier() {
    };
	
	/**
	 * Stays null when initialisation in the constructor throws.
	 */
	public KeyManagerFactory keyManagerFactory = null; 
	
	public TrustManagerFactory trustManagerFactory = null;
	
	/**
	 * Forwards to the instance check, so the anonymous trust manager in createSocket can reach it
	 * through TlsSniSocketFactory.this.
	 */
	public static boolean isCertificateValidFor(TlsSniSocketFactory ref, X509Certificate[] chain){
		return ref.isCertificateValid(chain);
	}
	
	/**
	 * The same store gives the client keys and the trust anchors; failures are only logged, never
	 * thrown to the caller.
	 */
	public TlsSniSocketFactory(KeyStore ks){
		try{
			keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagerFactory.init(ks, "KEYSTORE_PASSWORD".toCharArray());
			
			trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagerFactory.init(ks);
		}catch(Exception e){
			e.printStackTrace();
			HSSLog.e("httpclient", "could not create SSLSocketFactory");
		}
	}
	
	/**
	 * A positive clock state skips the date check; a null or empty chain then still yields false,
	 * because isPathTrusted throws inside its try.
	 */
	public final boolean isCertificateValid(X509Certificate[] chain){
		/*
		 * no reliable time info: accept the certificate whatever the date, if its path holds
		 */
		if(HSSAgent.getClockState() > 0){
			return isPathTrusted(chain, null);
		}
		
		/*
		 * clock state is reliable
		 */
		if(chain == null || chain.length == 0){
			return false;
		}
		
		/*
		 * return check for cert chain validity
		 */
		long nowMS = HSSAgent.getTime();
		X509Certificate cert = chain[0];
		// Both bounds are inclusive: with notBefore 1000, notAfter 5000 and now 5000, the leaf
		// counts as valid.
		boolean valid = cert.getNotAfter().getTime() >= nowMS && 
						cert.getNotBefore().getTime() <= nowMS;
		return valid && isPathTrusted(chain, new Date(nowMS));
	}
	
	/**
	 * Whether the chain leads to a certificate of the store, checked as PKIX does (signatures,
	 * names, constraints) at the given date or, with none, at the latest start of validity in the chain.
	 */
	public final boolean isPathTrusted(X509Certificate[] chain, Date date){
		try{
			// With notBefore values 100, 300 and 200 across the chain, the path is checked at 300,
			// when every certificate has started.
			if(date == null){
				date = chain[0].getNotBefore();
				for(X509Certificate cert : chain){
					if(cert.getNotBefore().after(date)){
						date = cert.getNotBefore();
					}
				}
			}
			// Anchors are the accepted issuers of the first trust manager, which is assumed to be
			// an X509TrustManager; an empty set makes the PKIXBuilderParameters constructor throw,
			// which yields false.
			HashSet<TrustAnchor> anchors = new HashSet<TrustAnchor>();
			for(X509Certificate issuer : ((X509TrustManager) trustManagerFactory.getTrustManagers()[0]).getAcceptedIssuers()){
				anchors.add(new TrustAnchor(issuer, null));
			}
			X509CertSelector target = new X509CertSelector();
			// Pins the leaf as the path's target; the collection store built from the same chain
			// supplies the intermediates.
			target.setCertificate(chain[0]);
			PKIXBuilderParameters params = new PKIXBuilderParameters(anchors, target);
			params.addCertStore(CertStore.getInstance("Collection", new CollectionCertStoreParameters(Arrays.asList(chain))));
			// No CRL or OCSP lookups, so only signatures, names, constraints and dates at the
			// chosen date decide.
			params.setRevocationEnabled(false);
			params.setDate(date);
			// Throws when no path reaches an anchor; the catch turns any such failure into false.
			CertPathBuilder.getInstance("PKIX").build(params);
			return true;
		}catch(Exception e){
			return false;
		}
	}
	
	@Override
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException, UnknownHostException {
		HSSLog.d("TlsSniSocketFactory", "create socket to host: "+host);
		// The given socket is closed rather than layered over; a new connection to host is opened
		// below.
		if(autoClose && socket != null){
			socket.close();
		}
		
		SSLCertificateSocketFactory sslSocketFactory =
                (SSLCertificateSocketFactory)SSLCertificateSocketFactory.getDefault(4 * 1000);
		sslSocketFactory.setKeyManagers(keyManagerFactory.getKeyManagers());
		
		TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
		if(trustManagers != null && trustManagers.length > 0){
			HSSLog.d("TlsSniSocketFactory", "we have "+trustManagers.length+" trust managers");
		
			// Only the first trust manager is wrapped; others from the factory are not used.
			final X509TrustManager defaultTrustManager = (X509TrustManager) trustManagers[0];
			

			sslSocketFactory.setTrustManagers(new TrustManager[]{
			        new X509TrustManager() {

					@Override
					public void checkClientTrusted(X509Certificate[] chain,
							String authType) throws CertificateException {
						defaultTrustManager.checkClientTrusted(chain, authType);
					}

					@Override
					public void checkServerTrusted(X509Certificate[] chain,
							String authType) throws CertificateException {
						try{
							if(chain != null){
								HSSLog.d("TlsSniSocketFactory", "checkServerTrusted, authType: "+authType);
								for(int i = 0 ; i < chain.length; i++){
									HSSLog.d("TlsSniSocketFactory", "one cert with DN "+chain[i].getSubjectDN());
								}
							}
							defaultTrustManager.checkServerTrusted(chain, authType);
						}
						catch(CertificateNotYetValidException e){
							HSSLog.d("TlsSniSocketFactory", "CertificateNotYetValidException");
							if(!isCertificateValidFor(TlsSniSocketFactory.this, chain)){
								throw e;
							}
						}catch(CertificateExpiredException e){
							HSSLog.d("TlsSniSocketFactory", "CertificateExpiredException");
							if(!isCertificateValidFor(TlsSniSocketFactory.this, chain)){
								throw e;
							}
						}catch(CertificateException e){
							HSSLog.d("TlsSniSocketFactory", "CertificateException "+e.getMessage());
							if(e.getCause() != null){
								HSSLog.d("TlsSniSocketFactory", "CertificateException cause: "+e.getCause().getMessage());
							}
							
							// Some trust managers wrap date failures in a plain
							// CertificateException; those are recognised by the cause's message or
							// class and rechecked like the direct cases.
							if(e.getCause() != null && "timestamp check failed".equals(e.getCause().getMessage())){
								if(!isCertificateValidFor(TlsSniSocketFactory.this, chain)){
									throw e;
								}
							}else if(e.getCause() != null && e.getCause().getClass().equals(CertificateNotYetValidException.class)){
								if(!isCertificateValidFor(TlsSniSocketFactory.this, chain)){
									throw e;
								}
							}else if(e.getCause() != null && e.getCause().getClass().equals(CertificateNotYetValidException.class)){
								if(!isCertificateValidFor(TlsSniSocketFactory.this, chain)){
									throw e;
								}
							}else{
								throw e;
							}
							
						}
					}

					@Override
					public X509Certificate[] getAcceptedIssuers() {
						return defaultTrustManager.getAcceptedIssuers();
					}
				}
			});
		}
		else{
			// Reached for a null or empty array, which is passed on as it is.
			sslSocketFactory.setTrustManagers(trustManagerFactory.getTrustManagers());
		}
		
		SSLSocket ssl = (SSLSocket) sslSocketFactory.createSocket(InetAddress.getByName(host), port);
		
		// every supported TLS version (older platforms leave the newer ones off), not the broken SSL ones
		ArrayList<String> protocols = new ArrayList<String>();
		// For example, {"SSLv3", "TLSv1", "TLSv1.2"} becomes {"TLSv1", "TLSv1.2"}.
		for(String protocol : ssl.getSupportedProtocols()){
			if(!protocol.startsWith("SSL")){
				protocols.add(protocol);
			}
		}
		ssl.setEnabledProtocols(protocols.toArray(new String[protocols.size()]));
		
		// enable SNI; older platforms expose setHostname only through reflection
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
			sslSocketFactory.setHostname(ssl, host);
		}
		else{
			// If reflection fails, the error is dropped and the handshake goes ahead without SNI.
			try{
				Method m = ssl.getClass().getMethod("setHostname", String.class);
				m.invoke(ssl, host);
			}catch(Exception e){}
		}
		
		// getSession runs the handshake, so protocols and host name must be set before it; a
		// failed handshake gives a session without peer certificates, which the verifier then
		// rejects.
		SSLSession session = ssl.getSession();
		if(!hostnameVerifier.verify(host, session)) {
            throw new SSLPeerUnverifiedException("Cannot verify hostname: " + host);
		}
		
		return ssl;
	}

	@Override
	public Socket connectSocket(Socket sock, String host, int port,
			InetAddress localAddress, int localPort, HttpParams params)
			throws IOException {
		return createSocket(sock, host, port, true);
	}

	@Override
	public Socket createSocket() throws IOException {
		// An unconnected plain SSL socket from Apache's default factory, not built by this class.
		return SSLSocketFactory.getSocketFactory().createSocket();
	}

	@Override
	public boolean isSecure(Socket sock) throws IllegalArgumentException {
		// True only for an SSLSocket that is connected.
		boolean secure = false;
		if(sock instanceof SSLSocket)
		{
			secure = ((SSLSocket)sock).isConnected();
		}
		return secure;
	}

}
