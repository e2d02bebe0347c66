/*
 * Audits whether data roaming is switched on, treating on as an error and off as OK. audit reads
 * the secure roaming setting, builds an outer Data item whose child group lists the current value
 * and a not-allowed desired note, and stores a record with the desired state off. auditFromStatus
 * rebuilds the same layout from a stored int array, and fix never changes anything, always
 * reporting NotFixable. The status field keeps the verdict from whichever of the two audit methods
 * ran last.
 */
package com.quanorix.ems.securityaudit.checks;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import com.quanorix.ems.R;
import com.quanorix.ems.library.LogApiAudit;
import com.quanorix.ems.library.AppSettings;
import com.quanorix.ems.library.LogConstants;
import com.quanorix.ems.library.LogController;

import java.util.ArrayList;
import java.util.List;

public class DataAudit extends SecurityAudit {

    /**
     * Last verdict from audit or auditFromStatus; a failed setting read leaves the previous value
     * in place.
     */
    AuditStatus status = AuditStatus.OK;

    public DataAudit(String name, String desc, String explain, Context context) {
        super(name, desc, explain, context);
    }

    @Override
    public int getAuditId() {
        return 4;
    }

    /**
     * Perform audit of the data roaming setting, generates results into AuditGroup class
     */
    @Override
    public AuditGroup audit(boolean isFix, boolean clearDismissedState) {
        List<AuditItem> noteList = new ArrayList<>();
        AuditStatus state = AuditStatus.OK;
        // Stays 0 when the setting cannot be read, and that 0 is what gets stored as the current
        // value.
        int dataStatus = 0;
        int dataDesiredState = 0;

        try {
            // The two flags are not consulted; the setting is read as an int, where 1 means
            // roaming is on and any other value is treated as off.
            int isDataRoamingEnabled = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.DATA_ROAMING);

            if (isDataRoamingEnabled == 1) {
                noteList.add(new AuditItem(context.getResources().getString(R.string.SecurityAudit_AuditItem_DataNetworking), context.getResources().getString(R.string.SecurityAudit_AuditItem_Yes) + " ", iconFor(AuditStatus.ERROR), true));
                state = AuditStatus.ERROR;
                dataStatus = LogApiAudit.DATA_ROAMING_STATUS_ON;
            } else {
                noteList.add(new AuditItem(context.getResources().getString(R.string.SecurityAudit_AuditItem_DataNetworking), context.getResources().getString(R.string.SecurityAudit_AuditItem_No) + " ", iconFor(AuditStatus.OK), true));
                state = AuditStatus.OK;
                dataStatus = LogApiAudit.DATA_ROAMING_STATUS_OFF;
            }

            status = state;

        } catch (Settings.SettingNotFoundException e){
            // A missing setting leaves no current-value row, so the child group holds only the
            // desired note while the outer item stays OK.
            LogController.getInstance().logEvent(8, com.quanorix.ems.library.LogConstants.MODULE, LogConstants.CATEGORY, "DataAudit.doAudit().catchSettings+=" + e.getMessage());
            LogController.getInstance().logEvent(8, com.quanorix.ems.library.LogConstants.MODULE, LogConstants.CATEGORY, "DataAudit.doAudit().printStackTraceSettings+=" + LogController.stackTraceToString(e.getStackTrace()));
            e.printStackTrace();
        }
        catch (Resources.NotFoundException e) {
            LogController.getInstance().logEvent(8, com.quanorix.ems.library.LogConstants.MODULE, LogConstants.CATEGORY, "DataAudit.doAudit().catch+=" + e.getMessage());
            LogController.getInstance().logEvent(8, com.quanorix.ems.library.LogConstants.MODULE, LogConstants.CATEGORY, "DataAudit.doAudit().printStackTrace+=" + LogController.stackTraceToString(e.getStackTrace()));
            e.printStackTrace();
        }

        // The desired note row is added after the try, so it appears whether or not the setting
        // read succeeded.
        String notesData = context.getResources().getString(R.string.SecurityAudit_AuditItem_DataNetworking_NotAllowed) + " ";
        noteList.add(new AuditItem(context.getResources().getString(R.string.SecurityAudit_AuditItem_Desired_Status), notesData, iconFor(AuditStatus.OK), false));
        AuditGroup dataNotes = new AuditGroup(noteList, this);

        List<AuditItem> singleItem = new ArrayList<>();
        AuditItem dataItem = new AuditItem(context.getResources().getString(R.string.SecurityAudit_AuditItem_Data), null, null, dataNotes);
        dataItem.setStatus(state);

        singleItem.add(dataItem);

        AuditGroup dataGroup = new AuditGroup(singleItem, this);

        // The desired value is always off, regardless of what was read.
        dataDesiredState = LogApiAudit.DATA_ROAMING_DESIRED_STATUS_OFF;

        dataGroup.setAuditValues(LogApiAudit.SA_ID_DATA,
                                 LogApiAudit.MONITOR_ON,
                                 dataStatus,
                                 dataDesiredState,
                                 LogApiAudit.FIX_OUTCOME_OMMITED, LogApiAudit.FIX_OUTCOME_OMMITED);

        return dataGroup;
    }

    @Override
    public AuditGroup auditFromStatus(int[] data){
        AuditGroup dataGroup = null;
        AuditStatus state = AuditStatus.OK;

        // The check's values start (SA_ID_DATA - 1) blocks of SA_ID_VALUE_CNT ints into the stored
        // array; only monitor and current are read here.
        int monitor = data[(LogApiAudit.SA_ID_DATA - 1) * LogApiAudit.SA_ID_VALUE_CNT + LogApiAudit.SA_ID_VALUE_MONITOR];
        int current = data[(LogApiAudit.SA_ID_DATA - 1) * LogApiAudit.SA_ID_VALUE_CNT + LogApiAudit.SA_ID_VALUE_CURRENT_STATUS];

        // A zero monitor flag means the check was not recorded, so null is returned.
        if (monitor == 0)
            return dataGroup;

        List<AuditItem> itemList = new ArrayList<>();

        // Any stored value other than the on code, including 0 from a failed read, is shown as No
        // with an OK icon.
        if (current == LogApiAudit.DATA_ROAMING_STATUS_ON) {
            itemList.add(new AuditItem(context.getResources().getString(R.string.SecurityAudit_AuditItem_DataNetworking), context.getResources().getString(R.string.SecurityAudit_AuditItem_Yes) + " ", iconFor(AuditStatus.ERROR), true));
            state = AuditStatus.ERROR;
        } else {
            itemList.add(new AuditItem(context.getResources().getString(R.string.SecurityAudit_AuditItem_DataNetworking), context.getResources().getString(R.string.SecurityAudit_AuditItem_No) + " ", iconFor(AuditStatus.OK), true));
            state = AuditStatus.OK;
        }

        status = state;

        String notesData = context.getResources().getString(R.string.SecurityAudit_AuditItem_DataNetworking_NotAllowed) + " ";
        itemList.add(new AuditItem(context.getResources().getString(R.string.SecurityAudit_AuditItem_Desired_Status), notesData, iconFor(AuditStatus.OK), false));
        AuditGroup dataNotes = new AuditGroup(itemList, this);

        List<AuditItem> singleItem = new ArrayList<>();
        AuditItem dataItem = new AuditItem(context.getResources().getString(R.string.SecurityAudit_AuditItem_Data), null, null, dataNotes);
        dataItem.setStatus(state);

        singleItem.add(dataItem);

        // The rebuilt group gets no setAuditValues call, only the displayed items.
        dataGroup = new AuditGroup(singleItem, this);

        return dataGroup;
    }

    @Override
    public FixResult fix(Handler handler) {
        // Data roaming is never changed here; the handler, if given, gets the NotFixable ordinal.
        if (handler != null) {
            handler.sendMessage(Message.obtain(null, FixResult.NotFixable.ordinal()));
        }
        return FixResult.NotFixable;
    }

    @Override
    public void init(AppSettings appSettings) {

    }

    @Override
    public String toString() {
        return name;
    }
}
