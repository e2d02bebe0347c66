/*
 * Judges server certificate chains with the platform's default trust store; RegistrationClient
 * installs it in the TLS context of its HTTPS connection.
 */
package com.quanorix.ems.activation.core;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class PlatformTrustManager implements X509TrustManager {
    final RegistrationClient owner;

    PlatformTrustManager(RegistrationClient client) {
        owner = client;
    }

    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }

    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // delegate to the platform's default trust store
        TrustManagerFactory factory;
        try {
            // A null KeyStore makes the factory use the platform's default trust store, and the
            // factory is built again on every check.
            factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
        } catch (NoSuchAlgorithmException e) {
            throw new CertificateException(e);
        } catch (KeyStoreException e) {
            throw new CertificateException(e);
        }
        // The first X509TrustManager found decides: if it rejects the chain, its
        // CertificateException propagates and the handshake fails; when the factory offers none,
        // the chain is rejected below.
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                ((X509TrustManager) manager).checkServerTrusted(chain, authType);
                return;
            }
        }
        throw new CertificateException("No default X509TrustManager");
    }
}
