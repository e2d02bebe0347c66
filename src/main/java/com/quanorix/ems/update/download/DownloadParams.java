package com.quanorix.ems.update.download;

import java.net.URL;

/**
 * The Class DownloadParams.
 * <p>
 * This is used as a carrier for params of CreateStreamAction
 * </p>
 */
public class DownloadParams {

    /** The url. */
    public URL url;

    /** The user. */
    public String user;

    /** The password. */
    public String password;

    /**
     * Creates the.
     * 
     * @param url
     *            the url
     * @param user
     *            the user
     * @param password
     *            the password
     * @return the download params
     */
    public static DownloadParams create( URL url, String user, String password ) {

        DownloadParams param = new DownloadParams();
        param.url = url;
        param.user = user;
        param.password = password;

        return param;
    }

}// end of DownloadParams
