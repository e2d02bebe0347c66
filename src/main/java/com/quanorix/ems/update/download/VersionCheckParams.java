package com.quanorix.ems.update.download;

import com.quanorix.ems.library.AppSettings;

import java.io.BufferedInputStream;

/**
 * The Class VersionCheckParams.
 */
public class VersionCheckParams {

    /** The stream. */
    public BufferedInputStream stream;

    /** The settings. */
    public AppSettings settings;

    /**
     * Creates the.
     * 
     * @param stream
     *            the stream
     * @param settings
     *            the settings
     * @return the version check params
     */
    public static VersionCheckParams create( BufferedInputStream stream, AppSettings settings ) {

        VersionCheckParams params = new VersionCheckParams();
        params.stream = stream;
        params.settings = settings;

        return params;
    }

}
