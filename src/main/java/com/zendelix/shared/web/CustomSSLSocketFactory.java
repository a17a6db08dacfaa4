/*
 * Builds the TLS socket factory that the shared Apache HTTP client uses for https. The KeyStore
 * constructor installs one trust manager that screens the key-exchange type and the leaf
 * certificate's dates, then defers to the platform CA store. The other constructor adopts a
 * caller's SSLContext instead. Both createSocket overrides take sockets from that context, and the
 * layered one also checks the handshake session against a fixed host name.
 */
package com.zendelix.shared.web;

import com.zendelix.shared.DBLog;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class CustomSSLSocketFactory extends SSLSocketFactory {
	
	/**
	 * This is built when the field is initialized, so both constructors may throw
	 * NoSuchAlgorithmException; the SSLContext constructor then replaces it.
	 */
	private SSLContext sslContext = SSLContext.getInstance("TLS");
	
	public CustomSSLSocketFactory(KeyStore truststore)
			throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
		super(truststore);
		// system CA store, used to validate the server's certificate chain
		TrustManagerFactory systemTmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		systemTmf.init((KeyStore) null);
		// A factory initialized with a null store holds one X509 trust manager, so index 0 is
		// taken and cast; the manager below delegates path checks to it.
		final X509TrustManager systemTrustManager = (X509TrustManager) systemTmf.getTrustManagers()[0];
		X509TrustManager tm = new X509TrustManager() {
			
			public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			}
			
			// The checks run in order: an empty chain or auth type raises
			// IllegalArgumentException; an auth type outside the four listed names fails, e.g.
			// "DHE_RSA"; then the leaf's dates are checked, then the platform chain validation
			// runs.
			public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				if (chain == null || chain.length == 0) {
					throw new IllegalArgumentException("Certificate is null or empty");
				}
				if (authType == null || authType.length() == 0) {
					throw new IllegalArgumentException("Authtype is null or empty");
				}
				if (authType.equalsIgnoreCase("ECDHE_RSA") || authType.equalsIgnoreCase("ECDHE_ECDSA")
						|| authType.equalsIgnoreCase("RSA") || authType.equalsIgnoreCase("ECDSA")) {
					try {
						// Only chain[0], the server's own certificate, is date-checked, and any
						// failure is rethrown as a CertificateException.
						chain[0].checkValidity();
					} catch (Exception e) {
						throw new CertificateException("Certificate is not valid or trusted");
					}
					systemTrustManager.checkServerTrusted(chain, authType);
				} else {
					throw new CertificateException("Certificate is not trust");
				}
			}
			
			public X509Certificate[] getAcceptedIssuers() {
				return null;
			}
		};
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(truststore);
		// The context gets only the custom manager, and null key managers and random source leave
		// those to the provider defaults.
		sslContext.init(null, new TrustManager[] { tm }, null);
	}
	public CustomSSLSocketFactory(SSLContext sslContext)
			throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, UnrecoverableKeyException 
	{
		super((KeyStore)null);
		this.sslContext = sslContext;
		
	}
	
	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
			throws IOException, UnknownHostException {
		DBLog.d("DevDebug","createSocket(XX)");
		// Layers TLS over the given connected socket; autoClose decides whether closing this one
		// also closes the underlying socket.
		SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		// verify hostname
		HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
		// getSession runs the handshake if it has not happened yet, so the trust checks above take
		// place here.
		SSLSession sslSession = sslSocket.getSession();
		String verifyName = "www.vendor.example";
		// The peer certificate is matched against verifyName rather than the host argument; on
		// mismatch the socket is closed before throwing.
		if (!hv.verify(verifyName , sslSession)) {
			sslSocket.close();
			throw new SSLHandshakeException("Expected vendor.example found " + sslSession.getPeerPrincipal());
		}
		return sslSocket;
	}
	
	@Override
	public Socket createSocket() throws IOException {
		DBLog.d("DevDebug","createSocket()");
		// Returns an unconnected socket from the same context, and the name check in the layered
		// overload does not run on this path.
		return sslContext.getSocketFactory().createSocket();
	}
	
}
