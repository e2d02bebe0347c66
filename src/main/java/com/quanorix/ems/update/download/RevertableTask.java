package com.quanorix.ems.update.download;

import android.util.Log;

import com.quanorix.ems.LogFile;
import com.quanorix.ems.library.AppUtils;
import com.quanorix.ems.library.LogConstants;
import com.quanorix.ems.library.LogController;
import com.quanorix.ems.update.exception.ActionException;

import java.io.BufferedInputStream;
import java.io.File;
import java.net.URL;

/**
 * The Class RevertableTask.
 * 
 * perform a single update task
 */
class RevertableTask implements Runnable {

    private String password;

    private String user;

    final Updater outer;

    /**
     * Instantiates a new revertable task.
     * 
     * @param _outer
     *            the _outer
     * @param _url
     *            the _url
     * @param _user
     *            the _user
     * @param _password
     *            the _password
     */
    public RevertableTask( Updater _outer, String _url, String _user, String _password ) {

        super();
        outer = _outer;
        user = _user;
        password = _password;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {

        if ( outer.cancelled ) {
            return;
        }
        try {
            if ( outer.debug ) {
                Log.d("EmsUpdate", "!Tools.isNetworkAvailable(myContext)");
            }

            if ( AppUtils.isNetworkAvailable(outer.context) == false ) {
                LogController.getInstance().logEvent(
                        256,
                        LogConstants.ERROR,
                        LogConstants.UPDATE,
                        "Updater.revertable() == No internet connection available, thus ending the update process");
                outer.notifyHandler(500);
                return;
            }

            if ( outer.debug ) {
                Log.d("EmsUpdate",
                        "!Tools.isServerAccessible(GlobalConstants.VIRUS_DB_METAFILE)");
            }

            if ( AppUtils.isServerAccessible("http://updates.example/mobile/ad/update.ver") == false ) {
                LogController.getInstance().logEvent(
                        256,
                        LogConstants.ERROR,
                        LogConstants.UPDATE,
                        "Updater.revertable() == The virus database metafile is not accessible, maybe due to a proxy ?");
                outer.notifyHandler(508);
                return;
            }

            if ( outer.debug ) {
                Log.d("EmsUpdate", "URL result = myGetMetaFile.execute(null);");
            }

            URL result = (URL)outer.metaFileAction.execute(null);

            if ( result != null ) {
                if ( outer.cancelled ) {
                    return;
                }

                if ( outer.debug ) {
                    Log.d("EmsUpdate", " if( result != null)");
                }
                BufferedInputStream bufferStream = (BufferedInputStream)outer.createStreamAction
                        .execute(DownloadParams.create(result, user, password));
                outer.rollbackActions.add(outer.createStreamAction);

                if ( outer.cancelled ) {
                    return;
                }

                if ( outer.debug ) {
                    Log.d("EmsUpdate",
                            "File _downloadedDB = myVersionCheckAction.execute(ActionVersionCheckParams.create(_bufferStream, mySettings));");
                }

                File downloadedFile = (File)outer.downloadAction.execute(VersionCheckParams
                        .create(bufferStream, outer.settings));
                outer.rollbackActions.add(outer.downloadAction);

                if ( outer.debug ) {
                    Log.d("EmsUpdate", "if(_downloadedDB != null)");
                }

                if ( downloadedFile != null ) {
                    outer.history.updateLastCheck();

                    if ( outer.cancelled ) {
                        return;
                    }
                    if ( outer.debug ) {
                        Log.d("EmsUpdate", "myReplaceDBAction.execute(_downloadedDB);");
                    }

                    outer.replaceDbAction.execute(downloadedFile);

                    outer.rollbackActions.add(outer.replaceDbAction);
                } else {
                    outer.notifyHandler(outer.downloadAction.getResultCode());
                }
            } else {
                if ( outer.debug ) {
                    Log.d("EmsUpdate", " if( result != null) else");
                }
                if ( outer.metaFileAction.getResultCode() == 0 ) {
                    outer.history.updateLastCheck();
                }
                outer.notifyHandler(outer.metaFileAction.getResultCode());
            }
        } catch ( ActionException e ) {
            if ( outer.debug ) {
                Log.d("EmsUpdate", "ActionExecutionException ex");
            }
            int errorCode = e.getAction().getResultCode();
            outer.notifyHandler(errorCode);

            if ( LogFile.logEnabled ) {

                Log.e("EmsUpdate", e.getMessage());

                Log.d("EmsUpdate", "Performing revert of all actions");
            }

            outer.revertActions();
        } finally {
            // tells the handler that the thread has finished
            outer.notifyHandler(-999);
        }
    }
}
// end of RevertableTask class
