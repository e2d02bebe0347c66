package com.quanorix.ems.update.download;

import android.content.Context;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.library.AppSettings;

import java.util.Date;

/**
 * The Class UpdateHistory.
 */
public class UpdateHistory {

    final Context context;

    final AppSettings settings;

    Date lastUpdate;

    /**
     * Instantiates a new update history.
     * 
     * @param ctx
     *            the ctx
     */
    public UpdateHistory( EmsApplication ctx ) {

        context = ctx;
        settings = ctx.getSettings();
        lastUpdate = new Date(settings.getLong(
                "EMS_UPDATE_LAST", System.currentTimeMillis()));
    }

    /**
     * Update last check.
     * 
     * @return true, if successful
     */
    public boolean updateLastCheck() {

        lastUpdate = new Date(System.currentTimeMillis());
        settings.putLong("EMS_UPDATE_LAST", lastUpdate.getTime());
        return true;
    }

    /**
     * Gets the last update.
     * 
     * @return the last update
     */
    public Date getLastUpdate() {

        return lastUpdate;
    }

    /**
     * Checks if is outdated.
     * 
     * @return true, if is outdated
     */
    public boolean isOutdated() {

        long outdatedBefore = System.currentTimeMillis();
        outdatedBefore = outdatedBefore - 30l * 24l * 3600l * 1000l;

        return lastUpdate.getTime() < outdatedBefore;
    }

}// end of UpdateHistory class
