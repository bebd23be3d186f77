/*
 * Provides an Apache HttpClient SSL socket factory whose sockets come from its own TLS context
 * rather than from the truststore passed to the parent constructor. That context holds a single
 * SslTrustManager, so server certificates are judged by the platform's default trust store.
 */
package com.baidu;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

class PrefListener extends SSLSocketFactory {
	
	private SSLContext sslContext;
	public PrefListener(KeyStore truststore)
			throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException {
		super(truststore);

		TrustManager tm = new SslTrustManager(this);
		sslContext = SSLContext.getInstance("TLS");
		// Null key managers mean the context presents no client certificate, and a null random
		// source selects the default one.
		sslContext.init(null, new TrustManager[] { tm }, null);
	}

	@Override
	public Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException {
		return sslContext.getSocketFactory().createSocket(socket, host, port,
				autoClose);
	}
}
