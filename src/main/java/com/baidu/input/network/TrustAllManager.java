/*
 * Implements X509TrustManager by passing client and server checks to the platform default trust
 * manager. That manager is looked up from the default TrustManagerFactory, initialised with a null
 * KeyStore, on every check. If the lookup fails or finds no X509 manager, the check throws
 * CertificateException.
 */
package com.baidu.input.network;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class TrustAllManager implements X509TrustManager {

  final TrustAllSSLSocketFactory factory;

  TrustAllManager( TrustAllSSLSocketFactory factory ) {
      this.factory = factory;
  }

  // the platform's default trust manager does the actual certificate checks
  private static X509TrustManager defaultTrustManager() throws CertificateException {
      try {
          TrustManagerFactory tmf = TrustManagerFactory.getInstance( TrustManagerFactory.getDefaultAlgorithm() );
          // A null KeyStore makes the factory load the system's default trust anchors.
          tmf.init( ( KeyStore ) null );
          for( TrustManager tm : tmf.getTrustManagers() ) {
              if( tm instanceof X509TrustManager ) {
                  return ( X509TrustManager ) tm;
              }
          }
      } catch( GeneralSecurityException e ) {
          throw new CertificateException( e );
      }
      // Reached when the factory yields no X509TrustManager among its managers.
      throw new CertificateException( "No default X509TrustManager" );
  }

  @Override
  public void checkClientTrusted( X509Certificate[] chain, String authType ) throws CertificateException {
      defaultTrustManager().checkClientTrusted( chain, authType );
  }

  @Override
  public void checkServerTrusted( X509Certificate[] chain, String authType ) throws CertificateException { 
      defaultTrustManager().checkServerTrusted( chain, authType );
  }

  @Override
  public X509Certificate[] getAcceptedIssuers(){
      return null;
  }
        
}
