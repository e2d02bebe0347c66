package com.quanorix.ems.securityaudit.checks;

import android.content.Context;

import com.quanorix.ems.library.LogApiAudit;

/**
 * Merges the audit records of the checks' results into one audit log record.
 */
public class AuditReportBuilder {

    /** True when the user started the audit, false for the periodic one. */
    final boolean myManual;
    final Context myContext;

    public AuditReportBuilder(boolean manual, Context context) {
        myManual = manual;
        myContext = context;
    }

    /**
     * Puts each group's (monitor, current, desired, outcome, fix outcome) into its audit id's slots
     * and collects the listed applications.
     */
    public LogApiAudit build(AuditGroup[] groups) {
        LogApiAudit record = new LogApiAudit();
        for (AuditGroup group : groups) {
            int[] values = group.getAuditValues();
            if (values != null) {
                System.arraycopy(values, 1, record.values, (values[0] - 1) * LogApiAudit.SA_ID_VALUE_CNT, LogApiAudit.SA_ID_VALUE_CNT);
            }
            record.procs.addAll(group.getAuditProcs());
        }
        return record;
    }
}
