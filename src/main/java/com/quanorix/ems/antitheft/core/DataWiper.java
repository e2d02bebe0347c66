/*
 * Deletes the owner's contacts, text messages and call log through the content resolver, either on
 * a background thread started by wipeAll or directly through wipeNow. factoryReset wipes the
 * device through DevicePolicyManager, but only while this app's AdminReceiver is an active device
 * admin.
 */
package com.quanorix.ems.antitheft.core;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.quanorix.ems.antitheft.receiver.AdminReceiver;
import com.quanorix.ems.library.LogConstants;
import com.quanorix.ems.library.LogController;

/**
 * Wipes the owner's personal data: contacts, text messages and the call log. A factory reset
 * goes through the device admin.
 */
public class DataWiper {
    /**
     * Deleted in this order: raw contacts, then messages, then the call log. The sync-adapter flag
     * makes the contacts provider remove raw contacts outright rather than only flag them as
     * deleted.
     */
    static final Uri[] WIPED = {
            ContactsContract.RawContacts.CONTENT_URI.buildUpon()
                    .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build(),
            Uri.parse("content://sms"),
            CallLog.Calls.CONTENT_URI };

    private final Context myContext;

    public DataWiper(Context context) {
        myContext = context;
    }

    /**
     * Runs on its own thread, named "wipe", which AntitheftService looks for.
     */
    public void wipeAll() {
        // The provider deletes run off the caller's thread, so wipeAll returns at once and reports
        // no result. The thread is named "AntiTheft-wipe".
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                wipeNow();
            }
        }, "AntiTheft-wipe");
        thread.start();
    }

    /**
     * Runs on the calling thread. Null selection deletes every row. Each URI has its own try, so a
     * failure, such as a SecurityException, is logged and the next URI is still tried.
     */
    void wipeNow() {
        for (Uri uri : WIPED) {
            try {
                myContext.getContentResolver().delete(uri, null, null);
            } catch (Exception e) {
                LogController.getInstance().logEvent(4, LogConstants.CATEGORY_EXCEPTION, LogConstants.MODULE_ANTITHEFT, "DataWiper.wipeAll().catch+=" + uri + " " + e.getMessage());
            }
        }
    }

    public void factoryReset() {
        DevicePolicyManager dpm = (DevicePolicyManager) myContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // With no policy service, or an inactive admin, nothing happens and no error is reported.
        if (dpm != null && dpm.isAdminActive(new ComponentName(myContext, AdminReceiver.class))) {
            dpm.wipeData(0);
        }
    }
}
