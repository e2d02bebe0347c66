package com.quanorix.ems.update.download;

/**
 * The listener interface for starting an update.
 */
public interface UpdateListener {

    /**
     * Runs an update
     * 
     * @param _url a url with update file
     * @param _user
     * @param _password
     */
    public void startUpdate( String _url, String _user, String _password );
}
// end of UpdateListener
