/*
 * Checks whether a newer virus database is available by reading a small metafile from a fixed
 * update address. fetchDatabaseUrl opens the connection, and readMetaFile reads up to 1024 bytes
 * and hands them to MetaFile.parse. The announced version is then compared with the second version
 * number the native engine reports for its open database. Only a newer version yields the
 * metafile's database URL. Otherwise null is returned, with resultCode 0 for up to date or 506 for
 * an unreadable metafile, and any exception sets 506 and throws ActionException.
 */
package com.quanorix.ems.update.download;

import com.quanorix.ems.LogFile;
import com.quanorix.ems.library.LogConstants;
import com.quanorix.ems.library.LogController;
import com.quanorix.ems.library.Native;
import com.quanorix.ems.update.exception.ActionException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * The Class GetMetaFileAction.
 */
public class GetMetaFileAction extends Action {

    /*
     * (non-Javadoc)
     * @see com.quanorix.ems.update.download.Action#execute(java.lang.Object)
     */
    @Override
    public Object execute( Object params ) throws ActionException {

        // The updater passes null here, which casts without error.
        return fetchDatabaseUrl((MetaFileParams)params);

    }

    /*
     * (non-Javadoc)
     * @see com.quanorix.ems.update.download.Action#release()
     */
    @Override
    public void release() {

        // nothing to release

    }

    private URL getMetaFileUrl() {

        URL url = null;
        try {
            url = new URL("http://updates.example/mobile/ad/update.ver");
        } catch ( MalformedURLException ex ) {
            // the address is constant, null is returned on failure
        }

        return url;
    }

    /**
     * Fetch database url.
     * 
     * @return the URL of a newer database, otherwise null
     * @throws ActionException
     *             occurs when the metafile isn't accessible
     */
    public URL fetchDatabaseUrl( MetaFileParams param ) throws ActionException {

        URL result = null;

        URL url = getMetaFileUrl();

        // A missing metafile address is reported like an unreadable metafile, with 506.
        if ( url == null ) {
            resultCode = 506;
            throw new ActionException(this);
        }
        try {
            // Sets a JVM-wide default read timeout of 6000 ms; this connection also gets explicit
            // 60000 ms connect and read timeouts below.
            System.setProperty("sun.net.client.defaultReadTimeout", "6000");

            URLConnection urlconnection = url.openConnection();
            urlconnection.setConnectTimeout(60000);
            urlconnection.setReadTimeout(60000);

            InputStream inputStream = urlconnection.getInputStream();
            BufferedInputStream bufferStream = new BufferedInputStream(inputStream);
            // readMetaFile closes the buffered stream itself, so the close calls below repeat it,
            // which has no further effect on a BufferedInputStream.
            MetaFile metaFile = readMetaFile(bufferStream);

            if ( metaFile != null ) {
                int dbVersion[] = new int[2];
                // Only the second int is compared: with parts [x, 1200] and a metafile version of
                // 1201 the URL is returned, while 1200, or no open database, counts as up to date.
                if ( Native.ScanIsDbOpened(dbVersion) == 1 && dbVersion[1] < metaFile.getVersion() ) {
                    bufferStream.close();

                    result = metaFile.getUrl();

                } else {
                    inputStream.close();
                    bufferStream.close();

                    // the database is up to date
                    resultCode = 0;
                }
            } else {

                inputStream.close();
                bufferStream.close();

                // An unparsable metafile returns null rather than throwing, so the caller must
                // check resultCode to tell 506 from 0.
                resultCode = 506;
            }
            return result;

        } catch ( Exception ex ) {

            // Connection, read and native failures all map to 506 and are logged before throwing.
            resultCode = 506;

            LogController.getInstance().logEvent(256, LogConstants.ERROR, LogConstants.UPDATE,
                    "ActionGetMetaFile.execute() += An Exception has been thrown");
            LogController.getInstance().logEvent(256, LogConstants.ERROR, LogConstants.UPDATE,
                    "ActionGetMetaFile.execute() == Exception message:" + ex.getMessage());

            throw new ActionException(this);

        }
    }

    /**
     * Reads at most 1024 bytes, so a longer metafile is truncated before parsing. An IOException
     * is logged and yields null, which fetchDatabaseUrl turns into 506.
     */
    private MetaFile readMetaFile( BufferedInputStream bufferStream ) {

        int readBytes;
        MetaFile metaFile = null;
        byte[] buffer = new byte[1024];

        if ( bufferStream != null ) {
            try {
                readBytes = 0;
                // Each read requests only the space left and adds its count, stopping at end of
                // stream or when the buffer is full.
                for ( int n; readBytes < buffer.length && (n = bufferStream.read(buffer, readBytes, buffer.length - readBytes)) != -1; readBytes += n );
                byte[] data = null;

                // Trims to the bytes read, e.g. a 300-byte file gives a 300-byte array, while
                // exactly 1024 bytes reuses the buffer as is.
                if ( readBytes != buffer.length ) {
                    data = new byte[readBytes];
                    System.arraycopy(buffer, 0, data, 0, readBytes);
                } else {
                    data = buffer;
                }

                bufferStream.close();

                metaFile = MetaFile.parse(data, "http://updates.example/mobile/ad/update.ver");

            } catch ( IOException e ) {
                LogController.getInstance().logEvent(256, LogConstants.ERROR, LogConstants.UPDATE,
                        "ActionGetMetaFile.readMetaFile() += An Exception has been thrown");
                LogController.getInstance().logEvent(256, LogConstants.ERROR, LogConstants.UPDATE,
                        "ActionGetMetaFile.readMetaFile()() == Exception message:"
                                + e.getMessage());
                if ( LogFile.logEnabled ) {
                    e.printStackTrace();
                }

            }
        }
        return metaFile;
    }

}
// end of GetMetaFileAction class
