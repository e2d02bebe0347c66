package com.quanorix.ems.update.download;

import android.content.Context;

import com.quanorix.ems.library.LogConstants;
import com.quanorix.ems.library.LogController;
import com.quanorix.ems.library.Native;
import com.quanorix.ems.update.exception.ActionException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * The Class DownloadDbAction.
 * <p>
 * Downloads the virus database and checks its integrity.
 * </p>
 */
public class DownloadDbAction extends Action {

    Context context;

    FileOutputStream outputStream;

    int checkCode = 0, checkCodeSecond = 0;

    final String authorizationHeader = "Authorization";

    final String requiredMarker = "Required";

    /**
     * Instantiates a new DownloadDbAction action.
     * 
     * @param ctx
     *            the ctx
     */
    public DownloadDbAction( Context ctx ) {

        context = ctx;
    }

    /*
     * (non-Javadoc)
     * @see com.quanorix.ems.update.download.Action#execute(java.lang.Object)
     */
    @Override
    public Object execute( Object params ) throws ActionException {

        return download((VersionCheckParams)params);
    }

    /*
     * (non-Javadoc)
     * @see com.quanorix.ems.update.download.Action#release()
     */
    @Override
    public void release() {

        try {
            outputStream.close();
            context.deleteFile("esetav_ad.up3");
        } catch ( Exception e ) {
            e.printStackTrace();
        }

    }

    private boolean checkIntegrity( File checkedFile ) {

        boolean result = false;

        int checkStatus = Native.ScanCheckDbIntegrity(checkedFile.getAbsolutePath(), new int[] {
                checkCode, checkCodeSecond }, 1165190516);

        if ( checkStatus == 1 ) {
            result = true;
        }

        return result;
    }

    /**
     * Version check.
     * 
     * @param params
     *            the params
     * @return the file if successful downloaded, otherwise null
     * @throws ActionException
     *             occurs when the download or the check of the downloaded data fails
     */
    public File download( VersionCheckParams params ) throws ActionException {

        InputStream inputStream = null;

        File result = null;

        int readBytes, lastBytes = 0;

        String lastChunk;

        // temporary buffer for the downloaded data
        byte buffer[] = new byte[1024];

        // invalid input check
        if ( params != null && params.stream != null ) {
            try {

                outputStream = context.openFileOutput("esetav_ad.up3",
                        Context.MODE_PRIVATE);

                inputStream = params.stream;

                while ( (readBytes = inputStream.read(buffer)) != -1 ) {
                    outputStream.write(buffer, 0, readBytes);
                    lastBytes = readBytes;
                }// end while

                outputStream.close();
                inputStream.close();

                // find a verified downloaded file
                result = new File(context.getFilesDir(), "esetav_ad.up3");
                if ( checkIntegrity(result) ) {
                    return result;
                } else {
                    result = null;
                }

                lastChunk = new String(buffer, 0, lastBytes);
                resultCode = -4;

                // check if user has not been authorized
                if ( lastChunk.contains(authorizationHeader)
                        && lastChunk.contains(requiredMarker) ) {
                    LogController.getInstance().logEvent(
                            16,
                            LogConstants.ERROR,
                            LogConstants.UPDATE,
                            "ActionVersionCheck.execute() == Authentification has failed!");
                    resultCode = 507;
                }
                throw new ActionException(this);

            } catch ( Exception ex ) {

                throw new ActionException(this);

            }
        }

        return result;
    }// end of Download method

}// end of DownloadDbAction class
