/*
 * Lists every launcher entry on the device as an informational audit, built either live from
 * PackageManager or from values logged by an earlier run. audit queries MAIN/LAUNCHER activities
 * and turns each one into a Neutral row under a single OK header row. It also records one process
 * entry per launcher on the returned group and logs the launcher count. auditFromStatus reads that
 * count and the monitor flag from a flat settings array, then replays the logged entries, using
 * fresh launcher data only to find icons. fix only reports NotFixable.
 */
package com.quanorix.ems.securityaudit.checks;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.quanorix.ems.R;
import com.quanorix.ems.library.AppSettings;
import com.quanorix.ems.library.LogApiAudit;
import com.quanorix.ems.library.LogApiAuditProc;
import com.quanorix.ems.library.LogConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists all installed applications that have a launcher entry. Does not perform any fix.
 */
public class ApplicationAudit extends SecurityAudit {

    /**
     * Matches activities declared with ACTION_MAIN; the constructor adds CATEGORY_LAUNCHER, so
     * queries return only home-screen entry points.
     */
    final Intent launcherIntent = new Intent(Intent.ACTION_MAIN, null);

    /**
     * ResolveInfo entries, re-queried by every audit and auditFromStatus call.
     */
    List launchers;

    public ApplicationAudit(final String title, final String summary, final String description, final Context context) {
        super(title, summary, description, context);
        this.launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /**
     * Scans the launchers for the one whose APK path equals the logged path and returns its icon.
     * Returns null when no launcher matches, for example an app removed since logging. Also
     * returns null when any lookup throws, because logo is only assigned by a call that succeeded.
     */
    private Drawable findAppIcon(final LogApiAuditProc lapi, final List launchers) {
        Drawable logo = null;
        try {
            for (int i = 0; i < launchers.size(); i++) {
                if (((ResolveInfo) launchers.get(i)).activityInfo.applicationInfo.sourceDir.equals(lapi.strLogApiAuditProcPath)) {
                    logo = this.context.getPackageManager().getApplicationIcon(((ResolveInfo) launchers.get(i)).activityInfo.applicationInfo);
                    return logo;
                }
            }
            return null;
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return logo;
    }

    @Override
    public int getAuditId() {
        return 64;
    }

    @Override
    public AuditGroup audit(final boolean fix, final boolean updateLog) {

        // Re-queried on each call, so the rows reflect the launchers present now. The same list is
        // read twice below, for the rows and for the process entries, so both come out in the same
        // order.
        this.launchers = this.context.getPackageManager().queryIntentActivities(this.launcherIntent, 0);
        final List<AuditItem> items = new ArrayList<AuditItem>();

        for (int i = 0; i < this.launchers.size(); i++) {
            // The statusIconId slot receives the Neutral status icon, and data keeps the ResolveInfo.
            items.add(new AuditItem(this.context.getPackageManager()
                    .getApplicationLabel(((ResolveInfo) this.launchers.get(i)).activityInfo.applicationInfo).toString(),
                    ((ResolveInfo) this.launchers.get(i)).activityInfo.applicationInfo.sourceDir,
                    iconFor(AuditStatus.Neutral),
                    false,
                    this.context.getPackageManager().getApplicationIcon(((ResolveInfo) this.launchers.get(i)).activityInfo.applicationInfo),
                    this.launchers.get(i)));

        }
        final AuditGroup group = new AuditGroup(items, this);
        final List<AuditItem> groupList = new ArrayList<AuditItem>();
        AuditItem listItem = new AuditItem(this.context.getResources().getString(R.string.SecurityAudit_AuditItem_InstalledApp), null, null, group);
        // The header is OK whatever the number of launchers, including zero.
        listItem.setStatus(AuditStatus.OK);
        groupList.add(listItem);
        AuditGroup groupDumps = new AuditGroup(groupList, this);
        for (int i = 0; i < this.launchers.size(); i++) {
            // One process entry per launcher, holding its label and APK path.
            groupDumps.addAuditProc(new LogApiAuditProc(this.context.getPackageManager()
                    .getApplicationLabel(((ResolveInfo) this.launchers.get(i)).activityInfo.applicationInfo).toString(),
                    ((ResolveInfo) this.launchers.get(i)).activityInfo.applicationInfo.sourceDir,
                    -1));

        }
        // The launcher count is logged as the current value under SA_ID_RUNNING_PROCESSES, and
        // auditFromStatus reads it back.
        groupDumps.setAuditValues(LogApiAudit.SA_ID_RUNNING_PROCESSES, LogApiAudit.MONITOR_ON, this.launchers.size(), 0, LogApiAudit.OUTCOME_SUCCEEDED, LogApiAudit.FIX_OUTCOME_OMMITED);
        return groupDumps;
    }

    @Override
    public AuditGroup auditFromStatus(final int[] settings) {
        // The settings array is flat: each audit id owns SA_ID_VALUE_CNT consecutive slots
        // starting at (id - 1) * SA_ID_VALUE_CNT, and the offset picks the value within that
        // block. With id 3 and 4 values per id, the block spans slots 8 to 11.
        final int status = settings[(LogApiAudit.SA_ID_RUNNING_PROCESSES - 1) * LogApiAudit.SA_ID_VALUE_CNT + LogApiAudit.SA_ID_VALUE_CURRENT_STATUS];
        final int doMonitor = settings[(LogApiAudit.SA_ID_RUNNING_PROCESSES - 1) * LogApiAudit.SA_ID_VALUE_CNT + LogApiAudit.SA_ID_VALUE_MONITOR];
        AuditGroup groupDumps = null;
        // Returns null, with nothing rebuilt, when monitoring is off or the logged count is below
        // 1, for example zero launchers.
        if (doMonitor != 0 && status >= 1) {
            final List<AuditItem> items = new ArrayList<AuditItem>();
            LogApiAuditProc lapi = new LogApiAuditProc();
            this.launchers = this.context.getPackageManager().queryIntentActivities(this.launcherIntent, 0);

            // read the logged processes one by one until none is left
            while (LogConstants.readNextAuditProc(lapi) == 1) {
                // Rows use the logged name and path rather than the live label, and their data is
                // null, unlike audit where it holds the ResolveInfo.
                items.add(new AuditItem(lapi.strLogApiAuditProcName, lapi.strLogApiAuditProcPath, iconFor(AuditStatus.Neutral), false, findAppIcon(lapi, this.launchers), null));
                // A fresh object per record, so no field from the previous record carries over
                // into the next read.
                lapi = new LogApiAuditProc();
            }
            final AuditGroup group = new AuditGroup(items, this);
            final List<AuditItem> groupList = new ArrayList<AuditItem>();
            final AuditItem listItem = new AuditItem(this.context.getResources().getString(R.string.SecurityAudit_AuditItem_InstalledApp), null, null, group);
            listItem.setStatus(AuditStatus.OK);
            groupList.add(listItem);
            groupDumps = new AuditGroup(groupList, this);
        }
        return groupDumps;
    }

    @Override
    public FixResult fix(final Handler guiHandler) {
        // The handler is optional; when set, it receives the FixResult ordinal as the message's
        // what value.
        if (guiHandler != null) {
            guiHandler.sendMessage(Message.obtain(null, FixResult.NotFixable.ordinal()));
        }
        return FixResult.NotFixable;
    }

    @Override
    public void init(final AppSettings settings) {

    }

    @Override
    public String toString() {
        return name;
    }
}
