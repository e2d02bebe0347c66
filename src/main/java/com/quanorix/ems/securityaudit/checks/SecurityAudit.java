package com.quanorix.ems.securityaudit.checks;

import android.content.Context;

import com.quanorix.ems.R;
import com.quanorix.ems.library.AppSettings;

/**
 * Base of the security audit checks. Each check has a bit (getAuditId) in the SECAUDIT_MASK setting.
 */
public abstract class SecurityAudit implements AuditCheck {

    final String name;
    final String summary;
    final String description;
    final Context context;

    public SecurityAudit(String name, String summary, String description, Context context) {
        this.name = name;
        this.summary = summary;
        this.description = description;
        this.context = context;
    }

    /** The check's bit in the SECAUDIT_MASK setting. */
    public abstract int getAuditId();

    /** Reads the settings the check depends on. */
    public abstract void init(AppSettings appSettings);

    public String getSummary() {
        return summary;
    }

    /** The status mark (drawable id) that rows of the given status show. */
    public static int iconFor(AuditStatus status) {
        switch (status) {
        case OK:
            return R.drawable.audit_status_ok;
        case WARNING:
            return R.drawable.audit_status_warning;
        case ERROR:
            return R.drawable.audit_status_error;
        default:
            return R.drawable.audit_status_neutral;
        }
    }
}
