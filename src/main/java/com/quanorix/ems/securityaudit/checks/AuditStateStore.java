package com.quanorix.ems.securityaudit.checks;

import com.quanorix.ems.library.LogApiAudit;

/**
 * Source of stored state arrays and registered check entries for the audits.
 */
public interface AuditStateStore {

    /**
     * Load stored state
     * @param key key to state
     * @return state array
     */
    int[] loadState(String key);

    void apply(LogApiAudit logApiAuditEvent);

    AuditCheckEntry[] getChecks();
}
