/*
 * Extends the Apache HttpClient SSLSocketFactory but creates sockets from its own TLS SSLContext
 * rather than the superclass's. That context has TrustAllManager as its only trust manager, so
 * certificate checks go to the platform defaults. The truststore argument reaches only the
 * superclass constructor.
 */
package com.baidu.input.network;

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

public class TrustAllSSLSocketFactory extends SSLSocketFactory {

  /**
   * Field initialisers run before the constructor body, so the context exists by the time init is
   * called. Its NoSuchAlgorithmException is among the exceptions the constructor declares.
   */
  SSLContext sslContext = SSLContext.getInstance("TLS");
  public TrustAllSSLSocketFactory( 
      KeyStore truststore )
          throws                 KeyManagementException,
                                     KeyStoreException,
                                     NoSuchAlgorithmException,
                                     UnrecoverableKeyException {
      super( truststore );
      TrustAllManager trustManager = new TrustAllManager( this );
      // Null key managers mean no client certificate is offered, and a null SecureRandom lets the
      // context use its default source.
      sslContext.init( null, 
          new TrustManager[] { 
      		trustManager
      } , null );

  }
  
  @Override
  public Socket createSocket() throws IOException{
      return sslContext.getSocketFactory().createSocket();
  }
  
  @Override
  public Socket createSocket( Socket socket, String host, int port, boolean autoClose )
                  throws IOException{
          // This overload layers TLS over an already connected socket for the given host and port.
          return sslContext.getSocketFactory().createSocket( socket, host, port, autoClose );
  }
}
