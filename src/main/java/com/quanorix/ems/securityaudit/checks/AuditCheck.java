package com.quanorix.ems.securityaudit.checks;

import android.os.Handler;

/**
 * Contract for security audit checks
 * Can do audits and fixes
 */
public interface AuditCheck {

    /**
     * Perform audit, generates results to {@link AuditGroup} class
     *
     * @return {@link AuditGroup}
     */
    AuditGroup audit(boolean isFix, boolean clearDismissedState);

    /**
     * Generates {@link AuditGroup} from stored status
     *
     * @param data  status array
     * @return {@link AuditGroup}
     */
    AuditGroup auditFromStatus(int[] data);

    /**
     * Fix if is fixable.
     * @param handler handler to send fix status msg to
     */
    FixResult fix(Handler handler);

}
