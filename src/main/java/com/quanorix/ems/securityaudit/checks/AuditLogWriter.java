package com.quanorix.ems.securityaudit.checks;

import android.app.Application;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.library.AppSettings;
import com.quanorix.ems.library.LogApiAudit;
import com.quanorix.ems.library.LogConstants;

/**
 * Keeps the last audit: its state array in the settings under STATE_KEY (the layout that
 * auditFromStatus reads) and its applications in the audit's application log, which
 * LogConstants.readNextAuditProc reads back.
 */
public class AuditLogWriter implements AuditStateStore {

    public static final String STATE_KEY = "SECAUDIT_STATE";

    final AppSettings mySettings;

    public AuditLogWriter(Application application) {
        mySettings = ((EmsApplication) application).getSettings();
    }

    /** The stored state array under key, or null if none is stored. */
    @Override
    public int[] loadState(String key) {
        String stored = mySettings.getString(key, "");
        if (stored.length() == 0) {
            return null;
        }
        String[] parts = stored.split(",");
        int[] state = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            state[i] = Integer.parseInt(parts[i]);
        }
        return state;
    }

    @Override
    public void apply(LogApiAudit logApiAuditEvent) {
        StringBuilder state = new StringBuilder();
        for (int i = 0; i < logApiAuditEvent.values.length; i++) {
            state.append(i > 0 ? "," : "").append(logApiAuditEvent.values[i]);
        }
        mySettings.putString(STATE_KEY, state.toString());
        LogConstants.writeAuditProcs(logApiAuditEvent.procs);
    }

    @Override
    public AuditCheckEntry[] getChecks() {
        return AuditCheckEntry.ENTRIES;
    }
}
