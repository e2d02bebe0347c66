/*
 * Drives the virus database update through four action objects created once and reused: metafile
 * check, stream opening, download with integrity check, and database replacement. startUpdate runs
 * them on a new thread via RevertableTask and reports through an optional Handler. runUpdate runs
 * them on the calling thread with up to three attempts and returns whether the database ended
 * current. Both paths append each completed action to rollbackActions, and revertActions releases
 * them newest first, then clears the list. As a PeriodProvider it also supplies the auto-update
 * interval stored in settings, one day by default.
 */
package com.quanorix.ems.update.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.LogFile;
import com.quanorix.ems.library.AppSettings;
import com.quanorix.ems.library.AppUtils;
import com.quanorix.ems.library.LogConstants;
import com.quanorix.ems.library.LogController;
import com.quanorix.ems.library.PeriodProvider;
import com.quanorix.ems.update.exception.ActionException;

import java.io.BufferedInputStream;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The Class Updater.
 */
public class Updater implements PeriodProvider, UpdateListener {

    Thread workerThread = null;

    /**
     * Thread started by startUpdate; a new one is created on each call.
     */
    Thread revertableThread = null;

    /**
     * Task of the latest startUpdate, reassigned on each call.
     */
    RevertableTask task = null;

    /**
     * Counts ActionExceptions during the latest runUpdate; it is reset to 0 there and not touched
     * by startUpdate.
     */
    int errorCount = 0;

    boolean debug = false;// turns on debug logging

    Context context;

    final AppSettings settings;

    /**
     * Volatile because RevertableTask reads it on its own thread; startUpdate resets it to false.
     */
    volatile boolean cancelled;

    /**
     * The actions hold per-run state such as open streams and result codes, which each run reuses
     * and overwrites.
     */
    final Action createStreamAction;

    final Action downloadAction;

    final Action replaceDbAction;

    final Action metaFileAction;

    final UpdateHistory history;

    /**
     * Raw list of Action objects in execution order; revertActions relies on that order to undo
     * the newest first.
     */
    final List rollbackActions;

    /**
     * May stay null, in which case notifyHandler drops every code.
     */
    private Handler handler;

    public Updater( Context ctx, AppSettings settings ) {

        super();
        LogController.getInstance().logEvent(16, LogConstants.INFO, LogConstants.UPDATE,
                "Updater.Updater() += entering constructor...");

        this.context = ctx;
        this.settings = settings;
        this.cancelled = false;

        createStreamAction = new CreateStreamAction(ctx);
        downloadAction = new DownloadDbAction(ctx);
        replaceDbAction = new ReplaceDbAction(ctx);
        metaFileAction = new GetMetaFileAction();
        // The application context must be an EmsApplication, otherwise this cast throws
        // ClassCastException.
        history = new UpdateHistory((EmsApplication)ctx.getApplicationContext());

        rollbackActions = new ArrayList();

        LogController.getInstance().logEvent(16, LogConstants.INFO, LogConstants.UPDATE,
                "Updater.Updater() -= leaving constructor...");
    }

    private boolean isIndexOutOfRange( List list, int index ) {

        // True for an empty list or any index outside 0..size-1, e.g. index 3 in a list of 3.
        return list.size() == 0 || index < 0 || index >= list.size();
    }

    /**
     * Revert actions
     * Helper method to revert executed actions.
     */
    public void revertActions() {

        if ( debug ) {
            Log.d("EmsUpdate", "+revert");
        }
        // An exception from one release ends the loop, so older actions in the list are not
        // released; the list is still cleared afterwards.
        try {
            if ( rollbackActions == null || rollbackActions.size() == 0 ) {
                return; // no actions executed
            }

            // Newest first: after stream, download and replace actions, the old database is
            // restored, then the downloaded file is deleted, then the streams are closed.
            for ( int i = rollbackActions.size() - 1; i >= 0; i-- ) {
                if ( isIndexOutOfRange(rollbackActions, i) ) {
                    continue;
                }

                ((Action)rollbackActions.get(i)).release();
            }
        } catch ( Exception e ) {
            // exception occurred during rollback
            e.printStackTrace();

        }
        // Cleared after every revert so a later failure cannot release these actions a second
        // time.
        rollbackActions.clear();
        if ( debug ) {
            Log.d("EmsUpdate", "-revert");
        }
    }

    /**
     * Notify handler
     * 
     * @param code
     */
    protected void notifyHandler( int code ) {

        if ( handler != null ) {
            // The code becomes Message.what with no target, and sendMessage attaches this handler
            // as the target.
            Message msg = Message.obtain(null, code);
            handler.sendMessage(msg);
        }
    }

    /**
     * sets a handler where messages are being posted
     * 
     * @param handler
     */
    public void setHandler( Handler handler ) {

        this.handler = handler;

    }

    /**
     * Asynchronously revertable update
     * 
     * @param url
     *            an url with update file
     * @param user
     * @param password
     */
    @Override
    public void startUpdate( String url, String user, String password ) {

        LogController.getInstance().logEvent(16, LogConstants.INFO, LogConstants.UPDATE,
                "Updater.asyncRevertable() += entering method...");
        cancelled = false;
        if ( debug ) {
            Log.d("EmsUpdate", "+asyncRevertable");
        }
        // Rollback entries left over from an earlier run are dropped before the new task can add
        // its own.
        rollbackActions.clear();
        task = new RevertableTask(this, url, user, password);

        // Returns right after starting the thread; results arrive only through the handler.
        revertableThread = new Thread(task, "UpdateRevertableThread");

        revertableThread.start();

        LogController.getInstance().logEvent(16, LogConstants.INFO, LogConstants.UPDATE,
                "Updater.asyncRevertable() -= leaving method...");
        if ( debug ) {
            Log.d("EmsUpdate", "-asyncRevertable");
        }
    }

    /**
     * Update error occured count
     * 
     * @return count of errors
     */
    public int getErrorCount() {

        return errorCount;
    }

    /**
     * Update the Database
     * 
     * @param url
     * @param user
     * @param password
     * @return true if successfull false if failure
     */
    public boolean runUpdate( String url, String user, String password ) {

        boolean dbUpdated = false;
        // A null or empty URL or credential fails at once, before any network check, and
        // errorCount keeps its previous value.
        if ( url == null || user == null || password == null ) {
            return false;
        }

        if ( url.length() == 0 || user.length() == 0 || password.length() == 0 ) {
            return false;
        }

        if ( debug ) {
            Log.d("Ems2Update", "if( !Tools.isNetworkAvailable(myContext) );");
        }

        // Network and server checks run once, before the retry loop, and fail without setting a
        // result code.
        if ( AppUtils.isNetworkAvailable(context) == false ) {
            LogController.getInstance().logEvent(
                    256, LogConstants.ERROR, LogConstants.UPDATE,
                    "Updater.revertable() == No internet connection available, thus ending the update process");
            return false;
        }

        if ( debug ) {
            Log.d("Ems2Update", "if ( !Tools.isServerAccessible(GlobalConstants.VIRUS_DB_METAFILE) )");
        }

        if ( AppUtils.isServerAccessible("http://updates.example/mobile/ad/update.ver") == false ) {
            LogController.getInstance().logEvent(256, LogConstants.ERROR, LogConstants.UPDATE,
                    "Updater.revertable() == The virus database metafile is not accessible, maybe due to a proxy ?");
            return false;
        }

        URL result = null;

        errorCount = 0;

        // tries the update up to 3 times
        int retryCount = 0;
        // A new attempt starts only after an exception, a null download or an unsuccessful
        // replacement; success returns and a metafile without a URL breaks out, so at most three
        // attempts are made.
        while ( retryCount < 3 ) {
            if ( debug ) {
                Log.d("Ems2Update", "while(retryCount < RETRY_COUNT ) count =  " + retryCount);
            }
            retryCount++;
            try {
                // gets the URL of a newer database
                result = (URL)metaFileAction.execute(null);

                if ( debug ) {
                    Log.d("Ems2Update", "URL result = myGetMetaFile.execute(null); url " + result);
                }

                if ( result != null ) {

                    if ( debug ) {
                        Log.d("Ems2Update", "if( result != null) ");
                    }

                    // gets the URL from and provides BufferedInputStream for downloading a database
                    BufferedInputStream bufferStream = (BufferedInputStream)createStreamAction
                            .execute(DownloadParams.create(result, user, password));

                    // Added only after execute returns, so a stream action that threw is never
                    // released by revertActions.
                    rollbackActions.add(createStreamAction);

                    // returns the downloaded file from a given input stream
                    File downloadedDB = (File)downloadAction.execute(VersionCheckParams.create(
                            bufferStream, settings));

                    rollbackActions.add(downloadAction);

                    if ( downloadedDB != null ) {
                        if ( debug ) {
                            Log.d("Ems2Update", "if(downloadedDB != null) ");
                        }

                        // ReplaceDbAction returns true or throws, and the Boolean is unboxed here.
                        dbUpdated = (Boolean)replaceDbAction.execute(downloadedDB);
                        if ( dbUpdated == true ) {
                            if ( debug ) {
                                Log.d("Ems2Update",
                                        "if( (isAllOk = myReplaceDBAction.execute( downloadedDB ) ) == true ) true ");
                            }
                            // updates records about the update
                            history.updateLastCheck();
                            // rollbackActions still holds this attempt's actions when returning.
                            return dbUpdated;
                        } else {
                            if ( debug ) {
                                Log.d("Ems2Update",
                                        "if( (isAllOk = myReplaceDBAction.execute( downloadedDB ) ) == true ) else ");
                            }
                            LogController.getInstance().logEvent(256, LogConstants.ERROR,
                                    LogConstants.UPDATE,
                                    "Updater.revertable() += Error while replacing the virus database with a newer version.");
                            rollbackActions.add(replaceDbAction);
                        }
                    }
                } else {
                    if ( debug ) {
                        Log.d("Ems2Update", "if(downloadedDB != null) else");
                    }
                    LogController.getInstance().logEvent(256, LogConstants.ERROR, LogConstants.UPDATE,
                            "Updater.revertable() += Invalid or corrupted virus database metafile");

                    // result code 0 means the database is up to date
                    if ( metaFileAction.getResultCode() == 0 ) {
                        if ( debug ) {
                            Log.d("Ems2Update",
                                    "if(myGetMetaFile.getCheckCode() == Native.VIRUS_DB_UP_TO_DATE) true");
                        }
                        // An up-to-date database counts as success, so runUpdate returns true
                        // without downloading anything.
                        dbUpdated = true;
                        // updates records about the update
                        history.updateLastCheck();
                    } else {
                        if ( debug ) {
                            Log.d("Ems2Update",
                                    "if(myGetMetaFile.getCheckCode() == Native.VIRUS_DB_UP_TO_DATE) false");
                        }
                    }

                    if ( debug ) {
                        Log.d("Ems2Update", "break");
                    }
                    // No retry after a null URL: result code 0 leads to true, and 506 leads to
                    // false.
                    break;
                }
            } catch ( Exception ex ) {
                if ( debug ) {
                    Log.d("Ems2Update", "catch(Exception ex) " + ex.getMessage());
                }
                LogController.getInstance().logEvent(256, LogConstants.ERROR, LogConstants.UPDATE,
                        "Updater.revertable() += An Exception has been thrown");
                LogController.getInstance().logEvent(256, LogConstants.ERROR, LogConstants.UPDATE,
                        "Updater.revertable() == Exception message:" + ex.getMessage());

                // Only ActionException counts as an error and triggers rollback; other exceptions,
                // such as a failed cast, are retried without releasing anything.
                if ( ex instanceof ActionException ) {
                    if ( debug ) {
                        Log.d("Ems2Update", "if( ex instanceof ActionExecutionException ) ");
                    }
                    errorCount++;
                    // Reverts all the actions stored in rollbackActions
                    revertActions();
                }

                if ( LogFile.logEnabled ) {
                    ex.printStackTrace();
                }
            }
        }// end of while( retryCount )

        // False after three failed attempts, e.g. three ActionExceptions leave errorCount at 3.
        return dbUpdated;
    }// end of runUpdate

    /* (non-Javadoc)
     * @see com.quanorix.ems.library.PeriodProvider#getPeriod(com.quanorix.ems.library.AppSettings, android.content.Context)
     */
    @Override
    public long getPeriod( AppSettings s, Context ctx ) {

        // -1 signals missing settings or context.
        if ( s == null || ctx == null ) {
            return -1;
        }

        // 86400000 ms is 24 hours, used when no interval is stored.
        return s.getLong("EMS_AUTOUPDATE_PERIOD_VALUE",
                86400000l);

    }
}// end of Updater class
