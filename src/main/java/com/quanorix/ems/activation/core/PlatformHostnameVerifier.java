/*
 * Passes each host check to the platform's default hostname verifier, looked up anew on every
 * call.
 */
package com.quanorix.ems.activation.core;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class PlatformHostnameVerifier implements HostnameVerifier {
    PlatformHostnameVerifier() {
    }

    public boolean verify(String host, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
    }
}
