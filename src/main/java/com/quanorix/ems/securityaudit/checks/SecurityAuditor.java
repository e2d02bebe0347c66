package com.quanorix.ems.securityaudit.checks;

import android.content.Context;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.library.AppSettings;
import com.quanorix.ems.library.LogConstants;
import com.quanorix.ems.library.LogController;
import com.quanorix.ems.library.PeriodProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the checks that the SECAUDIT_MASK setting allows and runs them; the periodic service
 * runs it once a day.
 */
public class SecurityAuditor implements PeriodProvider {

    final List<SecurityAudit> myChecks = new ArrayList<SecurityAudit>();
    AppSettings mySettings;

    public SecurityAuditor(EmsApplication application) {
        mySettings = application.getSettings();
    }

    /**
     * Builds the checks whose bit is set in SECAUDIT_MASK.
     */
    public void configure(AppSettings settings, Context context) {
        mySettings = settings;
        myChecks.clear();
        int mask = settings.getInt("SECAUDIT_MASK", 511);
        for (AuditCheckEntry entry : AuditCheckEntry.ENTRIES) {
            try {
                SecurityAudit check = entry.create(context);
                if ((mask & check.getAuditId()) != 0) {
                    myChecks.add(check);
                }
            } catch (Exception e) {
                LogController.getInstance().logEvent(8, LogConstants.MODULE, LogConstants.CATEGORY, "SecurityAuditor.configure().catch+=" + e);
            }
        }
    }

    /** Hands the settings to every check. */
    public void init(Context context) {
        for (SecurityAudit check : myChecks) {
            check.init(mySettings);
        }
    }

    public boolean needsAudit() {
        return !myChecks.isEmpty();
    }

    public List<SecurityAudit> getChecks() {
        return myChecks;
    }

    /** Runs every check; checks that give no result are left out. */
    public AuditGroup[] getResults() {
        List<AuditGroup> results = new ArrayList<AuditGroup>();
        for (SecurityAudit check : myChecks) {
            AuditGroup group = check.audit(false, false);
            if (group != null) {
                results.add(group);
            }
        }
        return results.toArray(new AuditGroup[results.size()]);
    }

    /** The audit runs once a day. */
    @Override
    public long getPeriod(AppSettings settings, Context context) {
        return 86400000L;
    }
}
