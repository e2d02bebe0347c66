package com.quanorix.ems.activation.core;

import com.quanorix.ems.library.LogConstants;
import com.quanorix.ems.library.LogController;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Client of the licence server. It posts the request XML to the address in the system property
 * "ems.activation.url" (the code names no server) and reads the answer, which has the request's
 * form with REGISTERINGRESPONSE in place of REGISTERINGREQUEST: one NODE per field, "ResultCode"
 * being 0 for a grant (which carries LicenseUsername, LicensePassword and ExpirationDate as
 * yyyy-MM-dd) or the server's refusal code.
 */
class RegistrationClient {
    static final String SERVER_PROPERTY = "ems.activation.url";

    /** No network or no server reachable. */
    static final int NO_NETWORK = 500;
    /** The server's answer could not be read. */
    static final int BAD_ANSWER = 502;

    private final Map<String, String> myAnswer = new HashMap<String, String>();

    /**
     * Fields of the last answer, by node name.
     */
    Map<String, String> getAnswer() {
        return myAnswer;
    }

    /**
     * Sends the request and returns the server's result code, or NO_NETWORK / BAD_ANSWER.
     */
    int send(String requestXml) {
        myAnswer.clear();
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.length() == 0) {
            return NO_NETWORK;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(server).openConnection();
            if (connection instanceof HttpsURLConnection) {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, new TrustManager[] { new PlatformTrustManager(this) }, new SecureRandom());
                ((HttpsURLConnection) connection).setSSLSocketFactory(sslContext.getSocketFactory());
                ((HttpsURLConnection) connection).setHostnameVerifier(new PlatformHostnameVerifier());
            }
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(requestXml.getBytes("UTF-8"));
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return BAD_ANSWER;
            }
            InputStream in = connection.getInputStream();
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getElementsByTagName("NODE");
            in.close();
            for (int i = 0; i < nodes.getLength(); i++) {
                Element node = (Element) nodes.item(i);
                myAnswer.put(node.getAttribute("NAME"), node.getAttribute("VALUE"));
            }
            return Integer.parseInt(myAnswer.get("ResultCode"));
        } catch (IOException e) {
            LogController.getInstance().logEvent(32, LogConstants.ERROR, LogConstants.ACTIVATION,
                    "RegistrationClient.send() == IOException:message = " + e.getMessage());
            return NO_NETWORK;
        } catch (GeneralSecurityException e) {
            return NO_NETWORK;
        } catch (Exception e) {
            // unparsable answer or no ResultCode node
            LogController.getInstance().logEvent(32, LogConstants.ERROR, LogConstants.ACTIVATION,
                    "RegistrationClient.send() == bad answer: " + e);
            return BAD_ANSWER;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
