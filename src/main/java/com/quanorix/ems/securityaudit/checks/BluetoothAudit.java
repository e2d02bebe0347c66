/*
 * Audits the device Bluetooth radio, treating any on state as an error and off or absent hardware
 * as OK. audit reads the live adapter state, optionally switching the radio off first through fix,
 * and builds a two-level AuditGroup: one outer Bluetooth item whose child group holds the
 * current-status row and a desired Off row. The live path also stores a record through
 * setAuditValues, while auditFromStatus rebuilds the same layout from a stored int array. fix
 * relies on the bluetoothAdapter field that audit fills, so an audit must run before fix can
 * switch anything off.
 */
package com.quanorix.ems.securityaudit.checks;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.quanorix.ems.R;
import com.quanorix.ems.library.LogApiAudit;
import com.quanorix.ems.library.AppSettings;
import com.quanorix.ems.library.LogConstants;
import com.quanorix.ems.library.LogController;

import java.util.ArrayList;
import java.util.List;

public class BluetoothAudit extends SecurityAudit {

    /**
     * Filled by each audit call and read by fix, so before the first audit fix finds it null and
     * reports NotFixed.
     */
    BluetoothAdapter bluetoothAdapter;
    /**
     * Mirrors the last verdict: true when the radio counts as off or the stored current value
     * matches the desired one, false otherwise; the unavailable and exception paths leave it
     * unchanged.
     */
    boolean bluetoothOk=false;

    public BluetoothAudit(String name, String desc, String explain, Context context) {
        super(name, desc, explain, context);
    }

    @Override
    public int getAuditId() {
        return 2;
    }

    /**
     * Perform audit, generates results into AuditGroup class
     * @param isFix together with clearDismissedState, fix issues before the audit
     */
    @Override
    public AuditGroup audit(boolean isFix, boolean clearDismissedState) {
        // Stays null if the adapter reports a state outside the four handled below, and the caller
        // then receives null.
        AuditGroup bluetoothGroup = null;
        try {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            // Both flags must be set for a fix to run before the state is read; because disable()
            // returns before the radio is off, the adapter may then report turning-off, which the
            // next check counts as off.
            if (isFix && clearDismissedState) fix(null);

            // getDefaultAdapter returns null on hardware without Bluetooth, which is reported as
            // unavailable rather than as an error.
            if (bluetoothAdapter == null) {
                bluetoothGroup = buildUnavailableReport();
            } else {
                // Turning-off counts as off and turning-on as on, so a radio in transition is
                // judged by where it is heading.
                if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF || bluetoothAdapter.getState() == BluetoothAdapter.STATE_TURNING_OFF) {
                    bluetoothGroup = buildStatusReport(R.string.SecurityAudit_AuditItem_Off);
                    // buildStatusReport leaves the outer Bluetooth item without a status, so it is
                    // set here on the single top-level item.
                    bluetoothGroup.getItems().get(0).setStatus(AuditStatus.OK);
                    bluetoothOk = true;
                }

                if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON || bluetoothAdapter.getState() == BluetoothAdapter.STATE_TURNING_ON) {
                    bluetoothGroup = buildStatusReport(R.string.SecurityAudit_AuditItem_On);
                    bluetoothGroup.getItems().get(0).setStatus(AuditStatus.ERROR);
                    bluetoothOk = false;
                }
            }
        } catch (Exception e) {
            // Any failure, including a missing string resource, is logged and falls back to the
            // unavailable report, so audit does not throw.
            LogController.getInstance().logEvent(8, com.quanorix.ems.library.LogConstants.MODULE, LogConstants.CATEGORY, "BluetoothAudit.doAudit().catch+=" + e.getMessage());
            LogController.getInstance().logEvent(8, com.quanorix.ems.library.LogConstants.MODULE, LogConstants.CATEGORY, "BluetoothAudit.doAudit().printStackTrace+=" + LogController.stackTraceToString(e.getStackTrace()));
            e.printStackTrace();
            bluetoothGroup = buildUnavailableReport();
        }
        return bluetoothGroup;
    }

    @Override
    public AuditGroup auditFromStatus(int[] data) {

        AuditGroup bluetoothGroup = null;

        // The stored array holds one block of SA_ID_VALUE_CNT ints per check, with ids counting
        // from 1; for id 1 the monitor flag sits at index SA_ID_VALUE_MONITOR itself, and each
        // later id shifts it by one more block.
        int monitor = data[(LogApiAudit.SA_ID_BLUETOOTH_STATUS-1)*LogApiAudit.SA_ID_VALUE_CNT + LogApiAudit.SA_ID_VALUE_MONITOR];
        int current = data[(LogApiAudit.SA_ID_BLUETOOTH_STATUS-1)*LogApiAudit.SA_ID_VALUE_CNT + LogApiAudit.SA_ID_VALUE_CURRENT_STATUS];
        int desired = data[(LogApiAudit.SA_ID_BLUETOOTH_STATUS-1)*LogApiAudit.SA_ID_VALUE_CNT + LogApiAudit.SA_ID_VALUE_DESIRED_STATUS];

        // A zero monitor flag means the check was not recorded, so no group is produced.
        if (monitor == 0)
            return null;

        List<AuditItem> itemList = new ArrayList<>();

        if (current == LogApiAudit.BT_STATUS_DISABLED) {
            itemList.add(new AuditItem(context.getResources().getString(R.string.SecurityAudit_AuditItem_Bluetooth_Status), context.getResources().getString(R.string.SecurityAudit_AuditItem_Off) + " ", iconFor(AuditStatus.OK), true));
        } else if (current == LogApiAudit.BT_STATUS_ENABLED) {
            itemList.add(new AuditItem(context.getResources().getString(R.string.SecurityAudit_AuditItem_Bluetooth_Status), context.getResources().getString(R.string.SecurityAudit_AuditItem_On) + " ", iconFor(AuditStatus.ERROR), true));
        } else {
            // Any other stored value, such as the no-Bluetooth code, is shown as not available
            // with an OK icon.
            itemList.add(new AuditItem(context.getResources().getString(R.string.SecurityAudit_AuditItem_Bluetooth_NotAvailable), "", iconFor(AuditStatus.OK), true));
        }

        String btState = "<font color=\"#00cc00\">" + context.getResources().getString(R.string.SecurityAudit_AuditItem_Off) + "</font><br/>" + context.getResources().getString(R.string.SecurityAudit_AuditItem_Bluetooth_Note) + " ";
        itemList.add(new AuditItem(context.getResources().getString(R.string.SecurityAudit_AuditItem_Desired_Status), btState, iconFor(AuditStatus.Neutral), false));
        AuditGroup btGroup = new AuditGroup(itemList, this);

        List<AuditItem> modeList = new ArrayList<>();
        AuditItem btItem = new AuditItem(context.getResources().getString(R.string.SecurityAudit_AuditItem_Bluetooth), null, null, btGroup);

      // The outer status compares current with desired only, apart from the inner icon chosen
      // above; a stored enabled value against a desired disabled one gives ERROR.
      if (current == desired){
        btItem.setStatus(AuditStatus.OK);
        bluetoothOk = true;
        } else {
        btItem.setStatus(AuditStatus.ERROR);
        bluetoothOk = false;
       }

        modeList.add(btItem);

        bluetoothGroup = new AuditGroup(modeList, this);

        return bluetoothGroup;
    }

    /**
     * Maps the On label to ERROR and any other label to OK, for the icon of the current-status
     * row.
     */
    private AuditStatus stateFor(int stateTextId) {
        if(stateTextId==R.string.SecurityAudit_AuditItem_On)  return AuditStatus.ERROR;
        else return  AuditStatus.OK;
    }

    /**
     * Builds the live report for an on or off label; any label other than Off is recorded as
     * enabled, and the desired value is always recorded as disabled.
     */
    private AuditGroup buildStatusReport(int stateTextId) {
       String stateString = context.getResources().getString(stateTextId);
       List<AuditItem> itemList = new ArrayList<>();

        itemList.add(new AuditItem(context.getResources().getString(R.string.SecurityAudit_AuditItem_Bluetooth_Status), stateString + " ", iconFor(stateFor(stateTextId)), true).withData(this));
        // The desired row always shows Off in green with the Bluetooth note, whatever the current
        // state.
        String btState = "<font color=\"#00cc00\">" + context.getResources().getString(R.string.SecurityAudit_AuditItem_Off) + "</font><br/>" + context.getResources().getString(R.string.SecurityAudit_AuditItem_Bluetooth_Note) + " ";
        itemList.add(new AuditItem(context.getResources().getString(R.string.SecurityAudit_AuditItem_Desired_Status), btState, iconFor(AuditStatus.Neutral), false));
        AuditGroup btGroup = new AuditGroup(itemList, this);

        List<AuditItem> modeList = new ArrayList<>();
        modeList.add(new AuditItem(context.getResources().getString(R.string.SecurityAudit_AuditItem_Bluetooth), null, null, btGroup));

        AuditGroup bluetoothGroup = new AuditGroup(modeList, this);

        if (stateTextId==R.string.SecurityAudit_AuditItem_Off){
            bluetoothGroup.setAuditValues(LogApiAudit.SA_ID_BLUETOOTH_STATUS,
                                          LogApiAudit.MONITOR_ON,
                                          LogApiAudit.BT_STATUS_DISABLED,
                                          LogApiAudit.BT_STATUS_DISABLED,
                                          LogApiAudit.OUTCOME_SUCCEEDED, LogApiAudit.FIX_OUTCOME_OMMITED);
        } else {
            bluetoothGroup.setAuditValues(LogApiAudit.SA_ID_BLUETOOTH_STATUS,
                                          LogApiAudit.MONITOR_ON,
                                          LogApiAudit.BT_STATUS_ENABLED,
                                          LogApiAudit.BT_STATUS_DISABLED,
                                          LogApiAudit.OUTCOME_SUCCEEDED, LogApiAudit.FIX_OUTCOME_OMMITED);
        }

    return bluetoothGroup;
    }

    /**
     * Report for hardware without Bluetooth or a failed read: a single not-available row, an outer
     * item forced to OK, and a stored record with the no-Bluetooth current value.
     */
    private AuditGroup buildUnavailableReport() {
        List<AuditItem> itemList = new ArrayList<>();
        itemList.add(new AuditItem(context.getResources().getString(R.string.SecurityAudit_AuditItem_Bluetooth_NotAvailable), "", iconFor(AuditStatus.Neutral), true));
        AuditGroup btGroup = new AuditGroup(itemList, this);

        List<AuditItem> modeList = new ArrayList<>();
        AuditItem item  = new AuditItem(context.getResources().getString(R.string.SecurityAudit_AuditItem_Bluetooth), null, null, btGroup);
        item.setStatus(AuditStatus.OK);
        modeList.add(item);

       AuditGroup unavailableGroup = new AuditGroup(modeList, this);

        unavailableGroup.setAuditValues(LogApiAudit.SA_ID_BLUETOOTH_STATUS,
                                        LogApiAudit.MONITOR_ON,
                                        LogApiAudit.BT_STATUS_NO_BLUETOOTH,
                                        LogApiAudit.BT_STATUS_DISABLED,
                                        LogApiAudit.OUTCOME_SUCCEEDED, LogApiAudit.FIX_OUTCOME_OMMITED);
        return unavailableGroup;
    }

    @Override
    public FixResult fix(Handler handler) {
        FixResult fixStatus = FixResult.NotFixed;

        // Only a fully on radio is switched off; turning-on, turning-off or off states, and a null
        // adapter, give NotFixed.
        if (bluetoothAdapter != null && bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {

            // disable() only starts the shutdown, so Fixed means the request was issued, not that
            // the radio is already off.
            bluetoothAdapter.disable();

            if (handler != null) {
                // The handler receives the FixResult ordinal as the message code.
                handler.sendMessage(Message.obtain(null, FixResult.Fixed.ordinal()));
            }
            fixStatus = FixResult.Fixed;
        } else {
            if (handler != null) {
                handler.sendMessage(Message.obtain(null, FixResult.NotFixed.ordinal()));
            }
            fixStatus = FixResult.NotFixed;
        }

        return fixStatus;
    }

    @Override
    public void init(AppSettings appSettings) {

    }

    @Override
    public String toString() {
        return name;
    }

}
