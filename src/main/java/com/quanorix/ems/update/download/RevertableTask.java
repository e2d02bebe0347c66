/*
 * Performs one asynchronous update attempt for an Updater, reading and writing its shared action
 * objects, flags, history and rollback list. run checks connectivity and the reachability of the
 * metafile server, then asks the metafile action for a newer database URL. It opens the download
 * stream, downloads and verifies the file, and replaces the database, appending each completed
 * action to rollbackActions. Outcomes are posted to the updater's Handler as message codes. On
 * ActionException the failing action's code is posted and all recorded actions are released newest
 * first, while the cancelled flag is polled between steps and ends the run early.
 */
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

    /**
     * Credentials forwarded to the stream action for basic authentication.
     */
    private String password;

    private String user;

    /**
     * Shared with the updater: its actions keep streams and result codes between steps, so tasks
     * running at the same time would share them.
     */
    final Updater updater;

    /**
     * Instantiates a new revertable task.
     * 
     * @param _updater
     *            the _updater
     * @param _url
     *            the _url
     * @param _user
     *            the _user
     * @param _password
     *            the _password
     */
    public RevertableTask( Updater _updater, String _url, String _user, String _password ) {

        super();
        updater = _updater;
        user = _user;
        password = _password;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {

        // This return comes before the try, so a task cancelled before starting posts no message,
        // not even the final one from the finally block.
        if ( updater.cancelled ) {
            return;
        }
        try {
            if ( updater.debug ) {
                Log.d("EmsUpdate", "!Tools.isNetworkAvailable(myContext)");
            }

            // No network ends the run with code 500; nothing has been recorded for rollback yet.
            if ( AppUtils.isNetworkAvailable(updater.context) == false ) {
                LogController.getInstance().logEvent(
                        256,
                        LogConstants.ERROR,
                        LogConstants.UPDATE,
                        "Updater.revertable() == No internet connection available, thus ending the update process");
                updater.notifyHandler(500);
                return;
            }

            if ( updater.debug ) {
                Log.d("EmsUpdate",
                        "!Tools.isServerAccessible(GlobalConstants.VIRUS_DB_METAFILE)");
            }

            // An unreachable metafile server is reported as 508, the same code the stream action
            // uses for failed requests.
            if ( AppUtils.isServerAccessible("http://updates.example/mobile/ad/update.ver") == false ) {
                LogController.getInstance().logEvent(
                        256,
                        LogConstants.ERROR,
                        LogConstants.UPDATE,
                        "Updater.revertable() == The virus database metafile is not accessible, maybe due to a proxy ?");
                updater.notifyHandler(508);
                return;
            }

            if ( updater.debug ) {
                Log.d("EmsUpdate", "URL result = myGetMetaFile.execute(null);");
            }

            // A null result means either up to date (resultCode 0) or an unreadable metafile
            // (506); a connection failure throws instead.
            URL result = (URL)updater.metaFileAction.execute(null);

            if ( result != null ) {
                if ( updater.cancelled ) {
                    return;
                }

                if ( updater.debug ) {
                    Log.d("EmsUpdate", " if( result != null)");
                }
                BufferedInputStream bufferStream = (BufferedInputStream)updater.createStreamAction
                        .execute(DownloadParams.create(result, user, password));
                // Added only after execute returns; if execute throws, this action is not in the
                // list, so revertActions does not release it.
                updater.rollbackActions.add(updater.createStreamAction);

                if ( updater.cancelled ) {
                    return;
                }

                if ( updater.debug ) {
                    Log.d("EmsUpdate",
                            "File _downloadedDB = myVersionCheckAction.execute(ActionVersionCheckParams.create(_bufferStream, mySettings));");
                }

                File downloadedFile = (File)updater.downloadAction.execute(VersionCheckParams
                        .create(bufferStream, updater.settings));
                updater.rollbackActions.add(updater.downloadAction);

                if ( updater.debug ) {
                    Log.d("EmsUpdate", "if(_downloadedDB != null)");
                }

                if ( downloadedFile != null ) {
                    // The last check is recorded as soon as a verified file exists, before the
                    // replacement runs.
                    updater.history.updateLastCheck();

                    if ( updater.cancelled ) {
                        return;
                    }
                    if ( updater.debug ) {
                        Log.d("EmsUpdate", "myReplaceDBAction.execute(_downloadedDB);");
                    }

                    updater.replaceDbAction.execute(downloadedFile);

                    updater.rollbackActions.add(updater.replaceDbAction);
                } else {
                    // A null file means nothing was downloaded, and the download action's code is
                    // posted.
                    updater.notifyHandler(updater.downloadAction.getResultCode());
                }
            } else {
                if ( updater.debug ) {
                    Log.d("EmsUpdate", " if( result != null) else");
                }
                // Only an up-to-date result counts as a completed check; 506 is posted without
                // updating the history.
                if ( updater.metaFileAction.getResultCode() == 0 ) {
                    updater.history.updateLastCheck();
                }
                updater.notifyHandler(updater.metaFileAction.getResultCode());
            }
        } catch ( ActionException e ) {
            if ( updater.debug ) {
                Log.d("EmsUpdate", "ActionExecutionException ex");
            }
            // getAction returns the action that threw, so its resultCode, e.g. 507 for refused
            // credentials, is what the handler receives.
            int errorCode = e.getAction().getResultCode();
            updater.notifyHandler(errorCode);

            if ( LogFile.logEnabled ) {

                Log.e("EmsUpdate", e.getMessage());

                Log.d("EmsUpdate", "Performing revert of all actions");
            }

            // Releases only actions that completed; the one that threw was never added to the
            // list.
            updater.revertActions();
        } finally {
            // tells the handler that the thread has finished
            updater.notifyHandler(-999);
        }
    }
}
// end of RevertableTask class
