/*
 * Posts a request body over one URLConnection opened in the constructor and reports whether the
 * server answered 200. For HTTPS it installs a TLS context whose only trust manager is
 * PlatformTrustManager, and it registers itself as hostname verifier, deferring to the default
 * one. postAndCheck disconnects in its finally block, so setTimeout must come before it.
 */
package com.quanorix.ems.library;

import android.util.Log;

import com.quanorix.ems.LogFile;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;

public class HttpPoster implements HostnameVerifier {

    private URLConnection connection;

    public HttpPoster(String url) {
        try {
            // If the URL is malformed or opening fails, connection stays null; setTimeout then
            // throws NullPointerException, while postAndCheck returns false through its catch-all.
            connection = new URL(url).openConnection();
            configureTls();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    private void configureTls() {
        if (connection instanceof HttpsURLConnection) {
            try {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                // Null key managers means no client certificate is offered; if init throws, the
                // default socket factory stays but this verifier is still set.
                sslContext.init(null, platformTrustManagers(), new SecureRandom());
                ((HttpsURLConnection) connection).setSSLSocketFactory(sslContext.getSocketFactory());
            } catch (NoSuchAlgorithmException ex) {
                ex.printStackTrace();
            } catch (KeyManagementException ex) {
                ex.printStackTrace();
            }
            ((HttpsURLConnection) connection).setHostnameVerifier(this);
        }
    }

    private static TrustManager[] platformTrustManagers() {
        return  new TrustManager[] { new PlatformTrustManager() };
    }

    public void disconnect() {
        if (connection != null) {
            ((HttpURLConnection) connection).disconnect();
        }
    }

    public void setTimeout(int timeout) {
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
    }

    public boolean postAndCheck(String postData) {
        int responseCode = -1;
        boolean success = false;

        DataOutputStream wr = null;

        try {
            // Output must be enabled before connect; the body is encoded with the platform default
            // charset.
            connection.setDoOutput(true);
            connection.connect();
            wr = new DataOutputStream(connection.getOutputStream());
            wr.write(postData.getBytes());
            wr.flush();

            // Reading the code completes the exchange; any other status, even another 2xx, gives
            // false.
            responseCode = ((HttpURLConnection) connection).getResponseCode();

            if ( responseCode == HttpURLConnection.HTTP_OK ) {
                success = true;
            }
        } catch (SocketTimeoutException ex) {

            if (LogFile.logEnabled) {
                Log.d("Ems", "SocketTimeoutException " + ex.getMessage());
            }

        } catch (Exception ex) {

            if (LogFile.logEnabled) {
                Log.d("Ems", "Exception " + ex.getMessage());
            }

        } finally {
            if (wr != null) {
                try {
                    wr.close();
                } catch (IOException ex) {
                    if (LogFile.logEnabled) {
                        ex.printStackTrace();
                    }
                }
            }

            disconnect();
        }

        return success;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
