/*
 * Extends the HTTP client's SSLSocketFactory but makes every socket from its own TLS SSLContext,
 * not from the superclass's truststore setup. The constructor initializes that context with null
 * key managers and random source and a single SslTrustManager built from this factory and the
 * AuthStore. Both createSocket overloads delegate to that context; the layered one wraps an
 * existing socket for the given host and port.
 */
package com.baidu.voicerecognition.android;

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

class TlsSocketFactory extends SSLSocketFactory {
    SSLContext sslContext = SSLContext.getInstance("TLS");
    final AuthStore owner;

    public TlsSocketFactory(AuthStore owner, KeyStore truststore)
            throws NoSuchAlgorithmException, KeyManagementException,
            KeyStoreException, UnrecoverableKeyException {
        super(truststore);
        this.owner = owner;
        TrustManager tm = new SslTrustManager(this, owner);
        this.sslContext.init(null, new TrustManager[]{tm}, null);
    }

    @Override
    public Socket createSocket() throws IOException {
        return this.sslContext.getSocketFactory().createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return this.sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }
}
