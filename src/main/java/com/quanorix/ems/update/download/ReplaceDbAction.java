package com.quanorix.ems.update.download;

import android.content.Context;

import com.quanorix.ems.library.LogConstants;
import com.quanorix.ems.library.LogController;
import com.quanorix.ems.library.Native;
import com.quanorix.ems.update.exception.ActionException;

import java.io.File;

/**
 * The Class ReplaceDbAction.
 * 
 * Firstly, the old db is renamed and the new db takes its place.
 * 
 * On release, the old db is put back in place of the new one.
 */
public class ReplaceDbAction extends Action {

    /** The database the engine has open, in the files dir. */
    public static final String DATABASE_FILE = "esetav_ad.smp";

    private Context context;

    /**
     * Instantiates a new action replace db.
     * 
     * @param ctx
     *            the ctx
     */
    public ReplaceDbAction( Context ctx ) {

        context = ctx;
    }

    private void reloadDb() {

        Native.ScanReloadDb();
    }

    /**
     * Replace db.
     * 
     * @return true, if successful
     * @throws ActionException
     *             the action execution exception
     */
    public Boolean replaceDb( File downloadedFile ) throws ActionException {

        // Nothing has been downloaded when the file = null
        if ( downloadedFile == null ) {
            return true;
        } else {
            LogController.getInstance().logEvent(
                    16,
                    LogConstants.INFO,
                    LogConstants.UPDATE,
                    "ActionReplaceDB.execute() += entering method ...");
            try {

                // The old database needs to be saved
                File oldDatabase = new File(context.getFilesDir(), "esetav_ad.smp");
                File tempDatabase = new File(context.getFilesDir(), "esetav_ad.tmp");

                // Store the old database and drop the current one
                oldDatabase.renameTo(tempDatabase);
                context.deleteFile("esetav_ad.smp");

                LogController.getInstance().logEvent(
                        16,
                        LogConstants.INFO,
                        LogConstants.UPDATE,
                        "ActionReplaceDB.execute() == renaming and replacing the old db with new one");

                // Thus replaces database (new is replacing the old one)
                downloadedFile.renameTo(new File(context.getFilesDir(), "esetav_ad.smp"));

                // Reloads the database in the native scanner
                reloadDb();

            } catch ( Exception ex ) {

                throw new ActionException(this);

            }

            LogController.getInstance().logEvent(
                    16,
                    LogConstants.INFO,
                    LogConstants.UPDATE,
                    "ActionReplaceDB.execute() -= leaving method ...");
        }

        return true;
    }

    /*
     * (non-Javadoc)
     * @see com.quanorix.ems.update.download.Action#execute(java.lang.Object)
     */
    @Override
    public Object execute( Object params ) throws ActionException {

        return replaceDb((File)params);
    }

    /*
     * (non-Javadoc)
     * @see com.quanorix.ems.update.download.Action#release()
     */
    @Override
    public void release() {

        File oldDatabase = new File(context.getFilesDir(), "esetav_ad.tmp");

        context.deleteFile("esetav_ad.smp");

        oldDatabase.renameTo(new File(context.getFilesDir(), "esetav_ad.smp"));
    }

}// end of ReplaceDbAction class
