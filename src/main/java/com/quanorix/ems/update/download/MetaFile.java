package com.quanorix.ems.update.download;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.util.Properties;

/**
 * The Class MetaFile.
 * <p>
 * The update server's meta file names the newest virus database: two lines of text,
 * <pre>
 * version=&lt;minor version of the newest database&gt;
 * url=&lt;where to download it, absolute or relative to the meta file&gt;
 * </pre>
 * </p>
 */
public class MetaFile {

    private final int version;

    private final URL url;

    private MetaFile( int version, URL url ) {

        this.version = version;
        this.url = url;
    }

    /**
     * Parses a meta file.
     * 
     * @param data
     *            the meta file's bytes
     * @param baseUrl
     *            the meta file's own address, against which a relative url is resolved
     * @return the meta file, or null if the data is not a valid meta file
     */
    public static MetaFile parse( byte[] data, String baseUrl ) {

        try {
            Properties properties = new Properties();
            properties.load(new ByteArrayInputStream(data));
            int version = Integer.parseInt(properties.getProperty("version").trim());
            URL url = new URL(new URL(baseUrl), properties.getProperty("url").trim());
            return new MetaFile(version, url);
        } catch ( Exception e ) {
            return null;
        }
    }

    public int getVersion() {

        return version;
    }

    public URL getUrl() {

        return url;
    }
}
// end of MetaFile class
