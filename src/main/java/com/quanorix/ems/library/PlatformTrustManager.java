/*
 * X509 trust manager for HttpPoster's TLS context. It hands server-chain checks to the first X509
 * manager of a default-algorithm TrustManagerFactory. checkClientTrusted does nothing, and it
 * lists no accepted issuers.
 */
package com.quanorix.ems.library;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class PlatformTrustManager implements X509TrustManager {

	// Server chains are checked against the platform's default trust store
	private final X509TrustManager platformManager = findPlatformManager();

	private static X509TrustManager findPlatformManager() {
		try {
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
		// Reached when the factory fails or offers no X509 manager; the field then stays null.
		return null;
	}

	@Override
	public void checkClientTrusted(X509Certificate[] certs, String authType) {
	}

	@Override
	public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
		// Without a platform manager, every server chain is rejected.
		if (platformManager == null) {
			throw new CertificateException("No platform trust manager available");
		}
		platformManager.checkServerTrusted(certs, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		// Server checks are delegated, so this empty issuer list does not affect them.
		return new X509Certificate[0];
	}

}
