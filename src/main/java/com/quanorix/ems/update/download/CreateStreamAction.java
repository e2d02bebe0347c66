/*
 * Opens an authenticated HTTP download stream for the update process. openStream checks that
 * DownloadParams carries a URL, user and password. It then sends a GET with a basic-auth header
 * and a User-Agent built from the open database version, BPC, OS release, resolved country code
 * and language id, and returns a buffered stream over the response body. Both the raw and the
 * buffered stream are kept in fields so release() can close them later. A failed request sets
 * resultCode 508; a non-200 reply closes the streams and sets 507 for 401 or 508 otherwise, and
 * both cases throw ActionException carrying this action.
 */
package com.quanorix.ems.update.download;

import android.content.Context;
import android.os.Build;

import com.quanorix.ems.antitheft.core.ImsiCountryResolver;
import com.quanorix.ems.library.AppUtils;
import com.quanorix.ems.library.LogConstants;
import com.quanorix.ems.library.LogController;
import com.quanorix.ems.library.Native;
import com.quanorix.ems.update.exception.ActionException;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.Formatter;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The Class CreateStreamAction.
 * <p>
 * Creates a stream at given URL with credentials sent by HTTP basic authentication.
 * </p>
 */
public class CreateStreamAction extends Action {

    /**
     * Source for the BPC, the IMSI-based country code and the language id placed in the
     * User-Agent.
     */
    private final Context context;

    /**
     * Replaced by buildUserAgent on each call, since a Formatter appends to its buffer and reusing
     * one would concatenate earlier agent strings.
     */
    private Formatter formatter;

    private BufferedInputStream bufferedStream;

    /**
     * Raw response body; it is set together with bufferedStream only after the request has been
     * executed, and release() closes both.
     */
    private InputStream responseStream;

    /**
     * Instantiates a new action create stream.
     * 
     * @param ctx
     *            the ctx
     */
    public CreateStreamAction( Context ctx ) {

        this.context = ctx;
        formatter = new Formatter();

    }

    private Object getOsVersion() {

        // Returned as Object because it only feeds the %s slot of the User-Agent format.
        return Build.VERSION.RELEASE;
    }

    private int getDbVersion() {

        // Stays -1 in the header when the native engine does not report an open database.
        int version = -1;
        int[] dbVersion = new int[2];
        if ( Native.ScanIsDbOpened(dbVersion) == 1 ) {
            // Packs both parts into one int, e.g. parts 3 and 1234 give 3 * 10000 + 1234 = 31234;
            // the array is read only when the native call returns 1.
            version = dbVersion[0] * 10000 + dbVersion[1];
        }
        return version;
    }

    // database version, BPC, OS version, country code and language id
    private final String userAgentFormat = "EMS Update (Android; U; 32bit; VDB %d; BPC %s; OS: %s; APP ems; LOC %s; BEO %d;)";
    private final String userAgentHeader = "User-Agent";

    private String buildUserAgent() {

        // Values are passed in the order of the format slots: VDB, BPC, OS, LOC, BEO.
        formatter = new Formatter();
        int dbVersion = getDbVersion();
        String BPC = AppUtils.getBpc(this.context);
        Object OSVersion = getOsVersion();
        String countryCode = ImsiCountryResolver.getImsi(context, false);
        // The IMSI read above is turned into the country code sent in the LOC slot.
        countryCode = ImsiCountryResolver.resolveCountryCode(context, countryCode, 1, 0);
        int langID = AppUtils.getLanguageId(context);

        return formatter.format(userAgentFormat, Integer.valueOf(dbVersion), BPC, OSVersion, countryCode, Integer.valueOf(langID)).toString();
    }

    /**
     * Creates the stream.
     * 
     * @param params
     *            the params
     * @return the buffered input stream if successful created, otherwise null
     * @throws ActionException
     *             occurs when the request can't be executed or the server answers with an error status
     */
    public BufferedInputStream openStream( DownloadParams params ) throws ActionException {

        BufferedInputStream bufferStream = null;
        int status = HttpStatus.SC_OK;

        // If any of the four values is null, no request is made, resultCode is left unchanged and
        // null is returned.
        if ( params != null && params.url != null && params.user != null && params.password != null ) {
            try {
                LogController.getInstance().logEvent(
                        16,
                        LogConstants.INFO,
                        LogConstants.UPDATE,
                        "ActionCreateStream.execute() += entering method");

                // disable default Java userAgent, it is the read value of system property "http.agent"
                System.setProperty("http.agent", "");
                // Each call starts with a fresh client, so nothing from an earlier download
                // carries over.
                HttpClient httpclient = new DefaultHttpClient();

                HttpGet httpget = new HttpGet(params.url.toExternalForm());

                // Builds the Authorization header from user and password encoded as UTF-8; the
                // false flag marks it as a server header rather than a proxy header.
                Header auth64 = BasicScheme.authenticate(new UsernamePasswordCredentials(params.user, params.password),
                        "UTF-8", false);
                httpget.addHeader(
                        auth64);

                // setHeader, unlike addHeader, replaces any User-Agent already present on the
                // request.
                httpget.setHeader( userAgentHeader, buildUserAgent() );

                HttpResponse response = httpclient.execute( httpget );
                HttpEntity entity = response.getEntity();
                // The status is read before the body is opened, and the body stream is opened for
                // every status so release() can close it on an error reply.
                status = response.getStatusLine().getStatusCode();

                responseStream = entity.getContent();

                bufferedStream = bufferStream = new BufferedInputStream(responseStream);

                LogController.getInstance().logEvent(
                        16,
                        LogConstants.INFO,
                        LogConstants.UPDATE,
                        "ActionCreateStream.execute() -= leaving method");

            } catch ( Exception ex ) {
                // Any exception, not only IOException, ends here with result code 508 and an
                // ActionException whose action the caller queries for that code.
                LogController.getInstance().logEvent(
                        16,
                        LogConstants.INFO,
                        LogConstants.UPDATE,
                        "ActionCreateStream.execute() == An IOException has been thrown");
                LogController.getInstance().logEvent(
                        16,
                        LogConstants.INFO,
                        LogConstants.UPDATE,
                        "ActionCreateStream.execute() == IOException:message = "
                                + ex.getMessage());
                LogController.getInstance().logEvent(
                        16,
                        LogConstants.INFO,
                        LogConstants.UPDATE,
                        "ActionCreateStream.execute() -= IOException:stackTrace = "
                                + LogController.stackTraceToString(ex.getStackTrace()));
                LogController.getInstance().logEvent(
                        16,
                        LogConstants.INFO,
                        LogConstants.UPDATE,
                        "ActionCreateStream.execute() -= leaving method");
                resultCode = 508;
                throw new ActionException(this);
            }
            // an error status (refused credentials, missing file) carries an error page, not the database
            if ( status != HttpStatus.SC_OK ) {
                // Closes the error body before throwing, so the caller never receives the stream;
                // e.g. a 401 reply gives 507 and a 404 reply gives 508.
                release();
                resultCode = status == HttpStatus.SC_UNAUTHORIZED ? 507 : 508;
                throw new ActionException(this);
            }
        }
        return bufferStream;
    }

    @Override
    public Object execute( Object params ) throws ActionException {

        // The argument must be a DownloadParams or null; null returns null without any request.
        return openStream((DownloadParams)params);
    }

    @Override
    public void release() {

        // Closes the buffered wrapper, then the raw stream; an exception is printed and not
        // rethrown, so revertActions goes on to older actions.
        try {
            bufferedStream.close();
            responseStream.close();
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

}// end of CreateStreamAction class
