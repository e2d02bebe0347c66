package com.quanorix.ems.securityaudit.checks;

import com.quanorix.ems.library.LogApiAuditProc;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows a check produced, the check itself, and the audit record the check wrote:
 * (id, monitor, current, desired, outcome, fixOutcome) and the listed applications.
 */
public class AuditGroup {

    private final List<AuditItem> items;
    private final SecurityAudit owner;
    private int[] auditValues;
    private final List<LogApiAuditProc> auditProcs = new ArrayList<LogApiAuditProc>();

    public AuditGroup(List<AuditItem> items, SecurityAudit owner) {
        this.items = items;
        this.owner = owner;
    }

    public List<AuditItem> getItems() {
        return items;
    }

    public SecurityAudit getOwner() {
        return owner;
    }

    public void setAuditValues(int id, int monitor, int current, int desired, int outcome, int fixOutcome) {
        auditValues = new int[] { id, monitor, current, desired, outcome, fixOutcome };
    }

    /** The record set by setAuditValues, or null. */
    public int[] getAuditValues() {
        return auditValues;
    }

    public void addAuditProc(LogApiAuditProc proc) {
        auditProcs.add(proc);
    }

    public List<LogApiAuditProc> getAuditProcs() {
        return auditProcs;
    }
}
