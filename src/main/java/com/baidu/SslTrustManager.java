/*
 * Performs certificate checks by passing each call to the first X509 trust manager from the
 * platform's default TrustManagerFactory. The factory is initialised with the default key store,
 * and the manager is looked up once per instance in the constructor. When none is found, both
 * checks throw CertificateException, so every handshake through this manager is refused, and the
 * accepted-issuer list is empty.
 */
package com.baidu;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class SslTrustManager implements X509TrustManager {

	final PrefListener owner;

	// 系统默认的证书校验器
	private final X509TrustManager platformTrustManager;

	SslTrustManager(PrefListener p) {
		owner = p;
		platformTrustManager = findPlatformTrustManager();
	}

	private static X509TrustManager findPlatformTrustManager() {
		try {
			// Initialising with a null KeyStore makes the factory load the system's default
			// trusted certificates.
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					return (X509TrustManager) manager;
				}
			}
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void checkClientTrusted(X509Certificate[] cert, String authType) throws CertificateException {
		if (platformTrustManager == null) {
			throw new CertificateException("No trust manager available");
		}
		platformTrustManager.checkClientTrusted(cert, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] cert, String authType) throws CertificateException {
		if (platformTrustManager == null) {
			throw new CertificateException("No trust manager available");
		}
		platformTrustManager.checkServerTrusted(cert, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		if (platformTrustManager == null) {
			return new X509Certificate[0];
		}
		return platformTrustManager.getAcceptedIssuers();
	}
}
