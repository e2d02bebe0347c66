/*
 * Audits the GPS location provider against whether SMS commands are enabled for anti-theft, rather
 * than against a fixed desired state. init decides smsCommandEnabled from the license and an app
 * setting, audit reads whether the GPS provider is enabled, and buildReport turns the pair into a
 * two-level AuditGroup plus a stored record. When GPS matches the SMS-command flag the result is
 * OK, and a mismatch gives WARNING. auditFromStatus replays a stored GPS value against the current
 * flag, and fix always reports NotFixable.
 */
package com.quanorix.ems.securityaudit.checks;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.R;
import com.quanorix.ems.library.LogApiAudit;
import com.quanorix.ems.library.LicenseException;
import com.quanorix.ems.library.AppSettings;
import com.quanorix.ems.library.LogConstants;
import com.quanorix.ems.library.LogController;

import java.util.ArrayList;
import java.util.List;

public class GpsAudit extends SecurityAudit {

    /**
     * Fetched once in the constructor from the system LOCATION_SERVICE and reused by every audit.
     */
    LocationManager locationManager;
    /**
     * Shared between the audit paths: audit fills it from the live provider and auditFromStatus
     * from the stored record, and both build on it.
     */
    boolean gpsEnabled;
    /**
     * Stays false until init runs, so auditing before init judges GPS against SMS commands being
     * off.
     */
    boolean smsCommandEnabled = false;

    public GpsAudit(String name, String desc, String explain, Context context) {
        super(name, desc, explain, context);
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public int getAuditId() {
        return 16;
    }

    @Override
    public AuditGroup audit(boolean isFix, boolean clearDismissedState) {
        // Only the GPS provider is checked, so network-based location does not count; the two
        // flags are not consulted.
        gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        return buildReport();
    }

    /**
     * Generovanie reportu GPS AUDIT.
     */
    private AuditGroup buildReport() {
        int gpsStatus = 0;
        AuditStatus state = AuditStatus.OK;

        List<AuditItem> noteList = new ArrayList<>();

        // The four branches cover every combination of the two flags: a match gives OK and a
        // mismatch gives WARNING; for example GPS on with SMS commands off shows Enabled with a
        // warning icon.
        if (gpsEnabled && smsCommandEnabled) {
            noteList.add(new AuditItem(context.getResources().getString(R.string.SecurityAudit_AuditItem_GPS_Status), context.getResources().getString(R.string.SecurityAudit_AuditItem_Enabled) + " ", iconFor(AuditStatus.OK), true));
            gpsStatus = LogApiAudit.GPS_STATUS_ENABLED;
            state = AuditStatus.OK;
        } else if (!gpsEnabled && !smsCommandEnabled) {
            noteList.add(new AuditItem(context.getResources().getString(R.string.SecurityAudit_AuditItem_GPS_Status), context.getResources().getString(R.string.SecurityAudit_AuditItem_Disabled) + " ", iconFor(AuditStatus.OK), true));
            gpsStatus = LogApiAudit.GPS_STATUS_DISABLED;
            state = AuditStatus.OK;
        } else if (gpsEnabled && !smsCommandEnabled) {
            noteList.add(new AuditItem(context.getResources().getString(R.string.SecurityAudit_AuditItem_GPS_Status), context.getResources().getString(R.string.SecurityAudit_AuditItem_Enabled) + " ", iconFor(AuditStatus.WARNING), true));
            gpsStatus = LogApiAudit.GPS_STATUS_ENABLED;
            state = AuditStatus.WARNING;
        } else if (!gpsEnabled && smsCommandEnabled) {
            noteList.add(new AuditItem(context.getResources().getString(R.string.SecurityAudit_AuditItem_GPS_Status), context.getResources().getString(R.string.SecurityAudit_AuditItem_Disabled) + " ", iconFor(AuditStatus.WARNING), true));
            gpsStatus = LogApiAudit.GPS_STATUS_DISABLED;
            state = AuditStatus.WARNING;
        }
        // The desired row always shows Allowed with the anti-theft note, whatever the current
        // state.
        String notesGPS = "<font color=\"#00cc00\">" + context.getResources().getString(R.string.SecurityAudit_AuditItem_Allowed) + "</font><br/>";
        noteList.add(new AuditItem(context.getResources().getString(R.string.SecurityAudit_AuditItem_Desired_Status), notesGPS + context.getResources().getString(R.string.SecurityAudit_AuditItem_GPS_Note_AntiTheft), iconFor(AuditStatus.Neutral), false));
        AuditGroup gpsNotes = new AuditGroup(noteList, this);

        List<AuditItem> itemList = new ArrayList<>();
        AuditItem gpsItem = new AuditItem(context.getResources().getString(R.string.SecurityAudit_AuditItem_GPS), null, null, gpsNotes);
        gpsItem.setStatus(state);
        itemList.add(gpsItem);

        AuditGroup gpsGroup = new AuditGroup(itemList, this);

        // Stores the enabled or disabled code as current; the desired slot is written as 0 here.
        gpsGroup.setAuditValues(LogApiAudit.SA_ID_GPS_STATUS, LogApiAudit.MONITOR_ON,
                                gpsStatus,
                                0,
                                LogApiAudit.OUTCOME_SUCCEEDED, LogApiAudit.FIX_OUTCOME_OMMITED);
        return gpsGroup;
    }

    @Override
    public AuditGroup auditFromStatus(int[] data) {
        List<AuditItem> noteList = new ArrayList<>();
        AuditStatus state = AuditStatus.OK;
        int gpsStatus = data[(LogApiAudit.SA_ID_GPS_STATUS - 1) * LogApiAudit.SA_ID_VALUE_CNT + LogApiAudit.SA_ID_VALUE_CURRENT_STATUS];

        // A zero monitor flag means the check was not recorded, so no group is produced.
        if (data[(LogApiAudit.SA_ID_GPS_STATUS - 1) * LogApiAudit.SA_ID_VALUE_CNT + LogApiAudit.SA_ID_VALUE_MONITOR] == 0) {
            return null;
        }
        // Overwrites the shared field with the stored value, and any value other than the enabled
        // code counts as disabled; the SMS-command flag is not stored, so the replay uses whatever
        // init last set.
        gpsEnabled = (gpsStatus == LogApiAudit.GPS_STATUS_ENABLED);

        if (gpsEnabled && smsCommandEnabled) {
            noteList.add(new AuditItem(context.getResources().getString(R.string.SecurityAudit_AuditItem_GPS_Status), context.getResources().getString(R.string.SecurityAudit_AuditItem_Enabled) + " ", iconFor(AuditStatus.OK), true));
            state = AuditStatus.OK;
        } else if (!gpsEnabled && !smsCommandEnabled) {
            noteList.add(new AuditItem(context.getResources().getString(R.string.SecurityAudit_AuditItem_GPS_Status), context.getResources().getString(R.string.SecurityAudit_AuditItem_Disabled) + " ", iconFor(AuditStatus.OK), true));
            state = AuditStatus.OK;
        } else if (gpsEnabled && !smsCommandEnabled) {
            noteList.add(new AuditItem(context.getResources().getString(R.string.SecurityAudit_AuditItem_GPS_Status), context.getResources().getString(R.string.SecurityAudit_AuditItem_Enabled) + " ", iconFor(AuditStatus.WARNING), true));
            state = AuditStatus.WARNING;
        } else if (!gpsEnabled && smsCommandEnabled) {
            noteList.add(new AuditItem(context.getResources().getString(R.string.SecurityAudit_AuditItem_GPS_Status), context.getResources().getString(R.string.SecurityAudit_AuditItem_Disabled) + " ", iconFor(AuditStatus.WARNING), true));
            state = AuditStatus.WARNING;
        }
        String notesGPS = "<font color=\"#00cc00\">" + context.getResources().getString(R.string.SecurityAudit_AuditItem_Allowed) + "</font><br/>";
        noteList.add(new AuditItem(context.getResources().getString(R.string.SecurityAudit_AuditItem_Desired_Status), notesGPS + context.getResources().getString(R.string.SecurityAudit_AuditItem_GPS_Note_AntiTheft), iconFor(AuditStatus.Neutral), false));
        AuditGroup gpsNotes = new AuditGroup(noteList, this);

        List<AuditItem> itemList = new ArrayList<>();
        AuditItem gpsItem = new AuditItem(context.getResources().getString(R.string.SecurityAudit_AuditItem_GPS), null, null, gpsNotes);
        gpsItem.setStatus(state);

        itemList.add(gpsItem);

        // Only the display groups are rebuilt; no setAuditValues record is attached here.
        AuditGroup gpsGroup = new AuditGroup(itemList, this);

        return  gpsGroup;
    }

    @Override
    public FixResult fix(Handler handler) {
        // GPS is never toggled; the handler, if given, gets the NotFixable ordinal.
        if (handler != null) {
            handler.sendMessage(Message.obtain(null, FixResult.NotFixable.ordinal()));
        }

        return FixResult.NotFixable;
    }

    @Override
    public void init(AppSettings appSettings) {
        try {
            // Both conditions must hold: an active license and the anti-theft SMS command setting,
            // read with a default of true. isLicenseActive may throw LicenseException, which is
            // logged and turns the flag off.
            smsCommandEnabled = (((EmsApplication) context.getApplicationContext()).isLicenseActive() && appSettings.getBoolean("SETTINGS_KEY_ANTITHEFT_ENABLE_SMS_CMD", true));
        }
        catch (LicenseException e) {
            LogController.getInstance().logEvent(8, com.quanorix.ems.library.LogConstants.MODULE, LogConstants.CATEGORY, "GpsAudit.init().catch+=" + e.getMessage());
            LogController.getInstance().logEvent(8, com.quanorix.ems.library.LogConstants.MODULE, LogConstants.CATEGORY, "GpsAudit.init().printStackTrace+=" + LogController.stackTraceToString(e.getStackTrace()));
            smsCommandEnabled = false;
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
